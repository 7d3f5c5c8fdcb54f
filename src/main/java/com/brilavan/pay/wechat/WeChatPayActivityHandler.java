/*
 * Delegate for the activity that receives the payment app's results. On create and on every new
 * intent, it passes the intent to the WeChat SDK together with a WeChatPayEventHandler. If the
 * static override callback is set, that callback receives the call instead. WeChatPayApi.pay
 * resets the override to null before each payment.
 */
package com.brilavan.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.social.wechat.WeChatApi;

public class WeChatPayActivityHandler {
	private IWXAPI wxApi;

	public static WeChatPayActivityHandlerCallback mWeChatPayActivityHandlerCallback = null;

	public void onCreate(Context context) {
		LogUtil.d("pay-wechat","WeChatPayActivityHandler onCreate mWeChatPayActivityHandlerCallback =" + mWeChatPayActivityHandlerCallback);
		wxApi = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
		if (null == mWeChatPayActivityHandlerCallback) {
			// The context must be the Activity itself, because its launching intent is read
			// through a cast.
			wxApi.handleIntent(((Activity) context).getIntent(), new WeChatPayEventHandler());
		} else {
			mWeChatPayActivityHandlerCallback.onCreate(context);
		}
	}

	public void onNewIntent(Intent intent) {
		LogUtil.d("pay-wechat","WeChatPayActivityHandler onNewIntent");
		if (null == mWeChatPayActivityHandlerCallback) {
			wxApi.handleIntent(intent, new WeChatPayEventHandler());
		} else {
			mWeChatPayActivityHandlerCallback.onNewIntent(intent);
		}
	}

	public interface WeChatPayActivityHandlerCallback {
		public void onCreate(Context context);
		public void onNewIntent(Intent intent);
	}
}
