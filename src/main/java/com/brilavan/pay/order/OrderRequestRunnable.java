/*
 * Posts the order XML to the payment order endpoint and turns the reply into callback calls. run
 * only starts an asynchronous POST through HttpClient. In the reply handler, onComplete always
 * comes first. Then onSuccess receives the raw body when the parsed return_code equals SUCCESS,
 * ignoring case; otherwise onFailued is called.
 */
package com.brilavan.pay.order;

import android.util.Log;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.Map;

import okhttp3.b0_2;

public class OrderRequestRunnable implements Runnable {
	
	private OrderRequestCallback callback;
	
	private String orderArgs;
	
	public OrderRequestRunnable(String args,OrderRequestCallback listener) {
		orderArgs = args;
		callback = listener;
		
		new b0_2();
	}
	
    private void sendOrderRequest() {
    	String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    	Log.d("pay-wechat", "orderArgs = " + orderArgs);
    	new HttpClient().postJsonAsync(url, orderArgs, new HttpClient.HttpCallback() {

			@Override
			public void onRequestFinish(HttpResponse response) {
				if (null != callback) {
					callback.onComplete();
				}
				
				// A null response counts as failure, after completion has already been signalled.
				if (null == response) {
					if (null != callback) {
						callback.onFailued();
					}
					return;
				}
				
				String buf = response.getBody();
				Map<String,String> xmlObj = CommonUtils.xml2Map(buf);
				LogUtil.d("pay-wechat", "receive orderinfo = " + xmlObj);
				// Calling equalsIgnoreCase on the literal means a missing return_code is simply a
				// failure.
				if ("SUCCESS".equalsIgnoreCase(xmlObj.get("return_code"))) {
					if (null != callback) {
						callback.onSuccess(buf);
					}
				} else {
					if (null != callback) {
						callback.onFailued();
					}
				}
			}
    		
		});
	}
    
	@Override
	public void run() {
		sendOrderRequest();
    }

}
