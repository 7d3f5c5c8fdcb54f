/*
 * Receives the outcome of an order request: a success body, a failure, or completion.
 */
package com.brilavan.pay.order;

public interface OrderRequestCallback {

	public void onSuccess(String response);

	public void onFailued();

	public void onComplete();

}
