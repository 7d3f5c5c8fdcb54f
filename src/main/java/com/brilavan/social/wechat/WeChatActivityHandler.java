/*
 * Builds an IWXAPI for WeChatApi.APP_ID in onCreate, and in onCreate and onNewIntent lets it parse
 * WeChat's Intent and call back onResp, unless the static callback is set, in which case both
 * calls go to that callback instead. onCreate must run first, since only it assigns wxApi.
 */
package com.brilavan.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.utils.LogUtil;

/**
 * Called from the app's wxapi.WXEntryActivity: hands WeChat's answers to a login to
 * WeChatApi.onResp_SendAuth, and to a share to WeChatApi.onResp_SendMessage.
 */
public class WeChatActivityHandler implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	/**
	 * Static, so once set it diverts every handler instance; this handler's own Intent parsing and
	 * onResp dispatch are then skipped.
	 */
	public static WeChatActivityHandlerCallback mWeChatActivityHandlerCallback = null;

	public void onCreate(Context context) {
		LogUtil.d("pay-wechat", "WeChatActivityHandler onCreate mWeChatActivityHandlerCallback =" + mWeChatActivityHandlerCallback);
		wxApi = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
		if (null == mWeChatActivityHandlerCallback) {
			// The cast needs context to be the Activity that WeChat started, whose Intent holds
			// the answer.
			wxApi.handleIntent(((Activity) context).getIntent(), this);
		} else {
			mWeChatActivityHandlerCallback.onCreate(context);
		}
	}

	public void onNewIntent(Intent intent) {
		LogUtil.d("pay-wechat", "WeChatActivityHandler onNewIntent");
		if (null == mWeChatActivityHandlerCallback) {
			wxApi.handleIntent(intent, this);
		} else {
			mWeChatActivityHandlerCallback.onNewIntent(intent);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("pay-wechat", "WeChatActivityHandler type = " + resp.getType() + " code = " + resp.errCode);
		// Login and share answers are routed by type; any other type is only logged.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			WeChatApi.getInstance().onResp_SendAuth(resp);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			WeChatApi.getInstance().onResp_SendMessage(resp);
		}
	}

	public interface WeChatActivityHandlerCallback {
		public void onCreate(Context context);
		public void onNewIntent(Intent intent);
	}
}
