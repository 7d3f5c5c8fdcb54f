/*
 * Checks that the PayCommonService implementation listed in the router's generated registry shows
 * its approve dialog, attached to the activity inherited from SdkTestBase, only after
 * initAuth(true), and shows none after initAuth(false).
 */
package pay.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import com.brilavan.SdkTestBase;
import com.brilavan.core.common.router.gen.ServicesImplGen$$PayCommonService;
import com.brilavan.core.common.router.service.PayCommonService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayCommonServiceTest extends SdkTestBase {

    @Test
    public void routerServiceShowsApproveDialogOnlyWhenAuthIsInForce() {
        // get(0) takes the first implementation that the generated map lists for the interface.
        PayCommonService service = (PayCommonService)
                new ServicesImplGen$$PayCommonService().getMap().get(PayCommonService.class).get(0);

        service.initAuth(false);
        service.showApproveCommonDialog();
        assertNull(ShadowDialog.getLatestDialog());

        service.initAuth(true);
        service.showApproveCommonDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
