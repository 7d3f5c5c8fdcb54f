/*
 * Modal waiting dialog that cannot be closed by tapping outside it. Each time it is shown, it
 * hides its cancel button and posts a delayed message that reveals the button five seconds later.
 * Tapping the button dismisses the dialog. removeMsg lets the owner drop the pending reveal
 * message when the dialog closes for another reason.
 */
package com.brilavan.pay.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brilavan.core.common.utils.LogUtil;

import res.Layouts;
import res.Styles;
import res.ViewIds;

public class OrderProgressDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

	/**
	 * The handler is bound to the looper of the thread that builds the dialog. Message code 1001
	 * reveals the cancel button, and only when the button is not already shown.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (null == msg) return;

			if (msg.what == 1001 && null != cancelButton) {
				if (!cancelButton.isShown()) {
					LogUtil.d("pay-wechat", "show cancel btn");
					setCancelBtnVisibility(View.VISIBLE);
				}
			}
		}
	};

	
	private Button cancelButton;
	
	public OrderProgressDialog(Context context) {
		this(context, Styles.orderProgressDialog);
	}
	
	public OrderProgressDialog(Context context, int theme) {
		super(context, theme);
		
		setCanceledOnTouchOutside(false);
		setContentView(Layouts.orderProgressDialog);
		cancelButton = findViewById(ViewIds.cancelButton);
		cancelButton.setOnClickListener(this);
		setOnShowListener(this);
		
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	private void scheduleCancelBtn() {
		LogUtil.d("pay-wechat", "send cancel btn");
		Message message = new Message();
		message.what = 1001;
		// 5 * 1000 gives a 5000 ms delay. Showing the dialog again posts another message, which
		// the handler skips if the button is already visible.
		messageHandler.sendMessageDelayed(message, 5 * 1000);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Empty on purpose: the back key does nothing, so the cancel button or a dismiss call from
	 * code is the only way to close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (null == v) return;
		
		if (v.getId() == ViewIds.cancelButton) {
			dismiss();
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The button is hidden first, so it stays unavailable for the first five seconds of every
		// showing.
		setCancelBtnVisibility(View.GONE);
		scheduleCancelBtn();
	}
	
	public void removeMsg(int what) {
		if (null != messageHandler) {
			LogUtil.d("pay-wechat", "remove cancel btn");
			messageHandler.removeMessages(what);
		}
	}
	
	public void setCancelBtnVisibility(int visible) {
		if (null != cancelButton) {
			cancelButton.setVisibility(visible);
		}
	}

}
