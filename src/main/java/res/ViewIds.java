/*
 * Exposes the pay module's cancel button view id as a constant.
 */
package res;

import com.brilavan.pay.R;

public final class ViewIds {

    public static final int cancelButton = R.id.cancel_button;
}
