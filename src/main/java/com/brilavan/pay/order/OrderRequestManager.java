/*
 * Process-wide singleton that runs order requests on one worker thread while showing an
 * OrderProgressDialog. requestOrder shows the dialog, stores the listener, resets orderCompleted
 * and submits an OrderRequestRunnable. That runnable's onComplete marks the order complete and
 * dismisses the dialog on the UI thread. If the user dismisses the dialog before completion, the
 * dismiss listener cancels the stored future, removes the pending button message and calls the
 * listener's onCancel.
 */
package com.brilavan.pay.order;

import android.content.Context;
import android.content.DialogInterface;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OrderRequestManager {

	private static OrderRequestManager instance = null;
	
	/**
	 * A single worker thread, so submitted runnables start in submission order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	/**
	 * Set only on the UI thread, just before a completion-driven dismiss. The dismiss listener
	 * reads it to tell completion apart from user cancellation.
	 */
	private volatile boolean orderCompleted;
	
	private Future lastFuture;
	
	private OrderRequestListener listener;
	
	private OrderProgressDialog progressDialog;
	
	private OrderRequestManager() {
		
	}
	
    /**
     * An existing dialog is reused. The dismiss listener clears the field, so the next request
     * builds a fresh dialog for its own context.
     */
    private void showProgressDialog(Context context) {
    	if (null == progressDialog) {
    		progressDialog = new OrderProgressDialog(context);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LogUtil.d("pay-wechat", "OrderProgressDialog onDismiss");
					if (null != listener && !orderCompleted) {
						if (null != lastFuture && !lastFuture.isCancelled()) {
							LogUtil.d("pay-wechat", "mLastFuture cancel");
							lastFuture.cancel(true);
						}
						progressDialog.removeMsg(1001);
						listener.onCancel();
					}
					progressDialog = null;
				}
			});
    	}
    	
    	if (!progressDialog.isShowing()) {
    		LogUtil.d("pay-wechat", "show get order dialog");
			progressDialog.show();
    	}
    }
    
	public static OrderRequestManager getInstance() {
		if (null == instance) {
			synchronized (OrderRequestManager.class) {
				if (null == instance) {
					instance = new OrderRequestManager();
				}
			}
		}
		return instance;
	}
	
	public void requestOrder(Context context, String args, OrderRequestListener callback) {
		showProgressDialog(context);
		lastFuture = null;
		listener = callback;
		// Reset before the task is submitted, so any dismissal counts as cancellation until
		// onComplete runs.
		orderCompleted = false;
		OrderRequestRunnable runnable = new OrderRequestRunnable(args, new OrderRequestCallback() {
			
			@Override
			public void onSuccess(String response) {
				if (null != callback) {
					callback.onSuccess(response);
				}
			}
			
			@Override
			public void onFailued() {
				if (null != callback) {
					callback.onFailued();
				}
			}
			
			@Override
			public void onComplete() {
				if (null != callback) {
					callback.onComplete();
				}
				
				// Dialog work is posted to the UI thread. The isShowing check skips the dismiss
				// when the user has already closed the dialog.
				ThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != progressDialog && progressDialog.isShowing()) {
							orderCompleted = true;
							progressDialog.removeMsg(1001);
							progressDialog.dismiss();
						}
					}
					
				});
			}
		});
		lastFuture = executor.submit(runnable);
	}
	
}
