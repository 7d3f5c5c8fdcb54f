/*
 * Exposes the pay module's order progress dialog layout id as a constant.
 */
package res;

import com.brilavan.pay.R;

public final class Layouts {

    public static final int orderProgressDialog = R.layout.order_progress_dialog;
}
