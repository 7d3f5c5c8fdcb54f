/*
 * Keeps one flag set by initAuth; showApproveDialog shows an approve AlertDialog only while the
 * flag is true, and otherwise just logs.
 */
package pay;

import android.app.AlertDialog;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * Holds whether the pay approve dialog is in force, and shows it on the app's Activity.
 */
public class PayManager {

    private static final PayManager instance = new PayManager();

    /**
     * False until initAuth(true) is called, so the dialog is off by default.
     */
    private boolean authEnabled = false;

    public static PayManager getInstance() {
        return instance;
    }

    public void initAuth(boolean enabled) {
        authEnabled = enabled;
    }

    public void showApproveDialog() {
        if (!authEnabled) {
            LogUtil.d("PayManager", "approve dialog not in force");
            return;
        }
        // Built on CoreManager's context; the positive button has no listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(CoreManager.getInstance().getContext())
                .setTitle("支付授权")
                .setMessage("支付前请确认授权")
                .setPositiveButton("确定", null)
                .show();
    }
}
