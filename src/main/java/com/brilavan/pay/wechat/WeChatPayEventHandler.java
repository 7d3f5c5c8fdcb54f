/*
 * Receives results from the WeChat SDK and forwards only payment responses to the WeChatPayApi
 * singleton, logging each one. Incoming requests are ignored.
 */
package com.brilavan.pay.wechat;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.brilavan.core.common.utils.LogUtil;

public class WeChatPayEventHandler implements IWXAPIEventHandler {


	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("pay-wechat", "BaseResp");
		if (null != resp) {
			LogUtil.d("pay-wechat", "resp code = "
					+ resp.errCode + " msg =" + resp.errStr);
		}
		// Only payment-type responses reach onResp_Pay; other response types are just logged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			LogUtil.d("pay-wechat", "WeChatPayEventHandler code = "
					+ resp.errCode + " msg =" + resp.errStr);
			WeChatPayApi.getInstance().onResp_Pay(resp);
		}
	}

}
