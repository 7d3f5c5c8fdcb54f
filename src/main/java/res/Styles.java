/*
 * Exposes the pay module's order progress dialog style id as a constant.
 */
package res;

import com.brilavan.pay.R;

public final class Styles {

    public static final int orderProgressDialog = R.style.OrderProgressDialog;
}
