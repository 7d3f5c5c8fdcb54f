/*
 * An order callback that also learns when the user cancels the waiting dialog.
 */
package com.brilavan.pay.order;

public interface OrderRequestListener extends OrderRequestCallback {

	public void onCancel();

}
