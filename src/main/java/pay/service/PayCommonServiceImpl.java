/*
 * Forwards the pay-common service calls for auth setup and the approve dialog to the PayManager
 * singleton.
 */
package pay.service;

import android.os.Build;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.service.PayCommonService;
import pay.PayManager;

@ServiceImpl
public class PayCommonServiceImpl implements PayCommonService {
    @Override
    public void initAuth(boolean enabled) {
        PayManager.getInstance().initAuth(enabled);
    }

    @Override
    public void showApproveCommonDialog() {
        // Below API 17 (Jelly Bean MR1) this call does nothing and shows no dialog.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            PayManager.getInstance().showApproveDialog();
    }
}
