/*
 * Singleton payment entry point that runs in two stages. First, pay checks initialization and app
 * availability, builds a signed unified-order XML and hands it to OrderRequestManager. Second,
 * when the order reply succeeds, sendPayRequest builds a signed PayReq from the returned prepay_id
 * and sends it through the SDK. The SDK result later arrives in onResp_Pay, which maps the error
 * code onto the shared result and reports it to the callback saved by pay. The callback, result
 * and tradeId fields hold the state of the latest pay call.
 */
package com.brilavan.pay.wechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.order.OrderRequestListener;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.social.wechat.WeChatApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayApi {

	protected static WeChatPayApi instance = null;

	protected Context context = null;

	protected WeChatPayResult result = null;

	protected WeChatPayCallback callback = null;

	protected boolean initialized = false;

	/**
	 * Set by every pay call, including rejected ones. It is used both as out_trade_no and inside
	 * the attach JSON.
	 */
	private String tradeId = "";

	/**
	 * Set when the user cancels the order dialog. The next onSuccess or onFailued clears it
	 * instead of continuing.
	 */
	private volatile AtomicBoolean isCancelled = new AtomicBoolean(false);

	public interface WeChatPayCallback {
		public void onResult(WeChatPayResult result);
	}

	public interface WeChatPayInitCallback {
		public void onInitFinish();
	}

	/**
	 * 生成点单状态 Nonce
	 */
	private String generateNonceStr() {
		return generateUniqueId();
	}

	/**
	 * 根据规则生成唯一的ID
	 */
	private String generateUniqueId() {
		// Builds a 21-digit id: 14 digits of local date and time, the last 3 digits of the
		// millisecond clock, then 4 random digits.
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss"); // 年月日时分秒
		String requestId = String.valueOf(currentTimeMillis);
		Date date = new Date(currentTimeMillis);
		String result = myFmt.format(date);
		String milliSecond = requestId.substring(requestId.length() - 3,requestId.length());// 最后三位毫秒
		result = result + milliSecond;
		Random rand = new Random();
		// Masking with 0xFFFFFFFFL turns the signed int into an unsigned value from 0 to
		// 4294967295, so no minus sign reaches the format.
		long r = rand.nextInt() & 0xFFFFFFFFL;

		// 校验最后4位随机数位数，不足前补零;
		String randomStr = String.format("%04d", r);
		// Keeps the leading four digits: r = 7 gives 0007, and r = 3141592653 gives 3141.
		String increaseStr = randomStr.substring(0, 4);
		result += increaseStr;
		return result;
	}

	/**
	 * 生成请求参数签名
	 *
	 * @param params
	 *            　请求参数
	 */
	private String md5Sign(Map<String, String> params) {
		StringBuilder stringBuilder = new StringBuilder();
		// Pairs are joined in the map's iteration order without sorting, so callers fill
		// LinkedHashMaps with keys in alphabetical order. The API key is appended last.
		Iterator<Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		stringBuilder.append("key=").append(WeChatApi.API_KEY);
		String sign = MD5Util.MD5Encode(stringBuilder.toString());
		Log.d("pay-wechat", sign);
		return sign;
	}

	/**
	 * 生成请求参数签名
	 *
	 * @param params
	 *            　请求参数
	 */
	private String md5SignUpper(Map<String, String> params) {
		StringBuilder stringBuilder = new StringBuilder();
		Iterator<Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		stringBuilder.append("key=").append(WeChatApi.API_KEY);
		// Builds the same string as md5Sign, but upper-cases the digest. This variant signs the
		// unified order, while md5Sign signs the PayReq.
		String sign = MD5Util.MD5Encode(stringBuilder.toString()).toUpperCase();
		Log.d("pay-wechat", sign);
		return sign;
	}

	/**
	 * 生成创建订单请求的 XML
	 */
	private String buildUnifiedOrderXml() {
		try {
			// Keys are inserted alphabetically, which the signature relies on because it joins
			// pairs in iteration order.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("appid", WeChatApi.APP_ID);
			params.put("attach", buildAttach(result.getUserdata()));
			params.put("body", result.getDesc() + "");
			params.put("mch_id", WeChatApi.MCH_ID);
			params.put("nonce_str", generateNonceStr());
			params.put("notify_url", WeChatApi.NOTIFYURL);
			params.put("out_trade_no", tradeId);
			params.put("spbill_create_ip", "127.0.0.1");
			params.put("total_fee", result.getPrice() + "");// 单位为分
			params.put("trade_type", "APP");
			// The signature is computed before the sign entry is added, so it covers every other
			// field.
			String sign = md5SignUpper(params);
			params.put("sign", sign);
			return CommonUtils.toXml(params);
		} catch (Exception e) {
			Log.d("pay-wechat", "genProductArgs fail, ex = " + e.getMessage());
			return null;
		}
	}

	public static WeChatPayApi getInstance() {
		if (null == instance) {
			instance = new WeChatPayApi();
		}
		return instance;
	}

	private long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * attach carries prjid, tradeId and userdata as JSON text. If a JSONException occurs, the keys
	 * already put are kept and the object's text is still returned.
	 */
	private String buildAttach(String userdata) {
		JSONObject jso = new JSONObject();
		try {
			jso.put("prjid", Utils.get_prjid());
			jso.put("tradeId", tradeId);
			jso.put("userdata", userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("pay-wechat getAttach = " + jso.toString());
		return jso.toString();
	}

	/**
	 * 发起微信支付请求
	 */
	private void sendPayRequest(String orderInfo) {
		// orderInfo is the raw unified-order reply. Its prepay_id fills both prepayId and the
		// package value prepay_id=<id>.
		Map<String, String> resultunifiedorder = CommonUtils.xml2Map(orderInfo);

		PayReq req = new PayReq();
		req.appId = WeChatApi.APP_ID;
		req.partnerId = WeChatApi.MCH_ID;
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "prepay_id=" + resultunifiedorder.get("prepay_id");
		// A fresh nonce and a timestamp in seconds are generated here, separate from the order's
		// nonce.
		req.nonceStr = generateNonceStr();
		req.timeStamp = String.valueOf(currentTimeSeconds());
		// The prepay id is stored on the shared result so the final callback can report it.
		result.setPrepayId(req.prepayId);

		// The sign keys use lowercase names without underscores and are inserted alphabetically to
		// match the order of the joined string.
		Map<String, String> signParams = new LinkedHashMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = md5Sign(signParams);
		Log.d("pay-wechat", signParams.toString());
		LogUtil.d("pay-wechat", "pay begin");
		WeChatApi.getInstance().getIWXAPI().sendReq(req);
	}

	/**
	 * initialized becomes true, and the callback fires, only when SDK init reports success. After
	 * a failure or a thrown error, the callback is never called.
	 */
	public void init(Context context,final WeChatPayInitCallback callback) {
		this.context = context;
		try {
			WeChatApi.getInstance().init(context, new WeChatApi.InitCallback() {

				@Override
				public void onInitFinish(boolean success) {
					if(success){
						initialized = true;
					if (null != callback) {
						callback.onInitFinish();
					}
					}
				}

			});
		}catch(Throwable e){}
	}

	/**
	 * Maps SDK error codes to result codes: 0 becomes 1 (success), -1 becomes 0 (failure), -2
	 * becomes 2 (cancel). Any other code leaves the code and reason unchanged, but the callback is
	 * still called. Returns early when no pay call has reached the order stage, since result is
	 * only set there.
	 */
	public void onResp_Pay(BaseResp resp) {
		if (null == result) {
			return;
		}

		LogUtil.d("pay-wechat", "pay response code = " + resp.errCode
				+ " msg = " + resp.errStr);

		if (resp.errCode == 0) {
			result.setRetCode(1);
			result.setReason("微信支付成功");
		} else if (resp.errCode == -1) {
			result.setRetCode(0);
			result.setReason("微信支付失败");
		} else if (resp.errCode == -2) {
			result.setRetCode(2);
			result.setReason("微信支付取消");
		}
		if (null != callback) {
			callback.onResult(result);
		}
	}

	@SuppressLint("NewApi")
	public void pay(int price, String desc,String userdata,String tradeId, WeChatPayCallback callback) {
		// 恢复为null
		WeChatPayActivityHandler.mWeChatPayActivityHandlerCallback = null;

		WeChatPayResult payResult = new WeChatPayResult();
		payResult.setRetCode(0);
		boolean canPay = false;
		this.tradeId = tradeId;
		// The checks run in order, and only the first failing one sets the reason, with retCode 0.
		if (!initialized) {
			payResult.setReason("微信支付失败，尚未初始化完成，请稍后再试！");
		} else if (!WeChatApi.getInstance().isWXAppInstalled()) {
			payResult.setReason("微信尚未安装，无法支付！");
		} else if (!WeChatApi.getInstance().isWXAppSupportAPI()) {
			payResult.setReason("微信版本过低，无法支付，请升级微信版本！");
		} else {
			canPay = true;
		}

		// Early rejections go straight to the callback argument, and the callback and result
		// fields keep their earlier values.
		if (!canPay) {
			if (null != callback) {
				callback.onResult(payResult);
			}
			return;
		}

		// From here on, the callback and a fresh result become shared state, read by the order
		// listener and onResp_Pay.
		this.callback = callback;
		result = new WeChatPayResult();
		result.setPrice(price);
		result.setDesc(desc);
        result.setUserdata(userdata);

		// buildUnifiedOrderXml runs after result is filled, because it reads the price,
		// description and userdata from it.
		OrderRequestManager.getInstance().requestOrder(context,
				buildUnifiedOrderXml(), new OrderRequestListener() {

					@Override
					public void onCancel() {
						LogUtil.d("pay-wechat",
								"OrderRequestManager onCancel");
						// The cancelled request may still deliver a reply. This flag makes that
						// reply be dropped after the cancel has been reported once.
						isCancelled.set(true);
						result.setRetCode(0);
						result.setReason("支付失败，取消获取订单信息");
						if (null != WeChatPayApi.this.callback) {
							WeChatPayApi.this.callback.onResult(result);
						}
					}

					@Override
					public void onComplete() {
						LogUtil.d("pay-wechat",
								"OrderRequestManager onComplete");
					}

					@Override
					public void onSuccess(String orderinfo) {
						boolean cancel = isCancelled.get();
						LogUtil.d("pay-wechat",
								"OrderRequestManager onSuccess isCancel = "
										+ cancel);
						// A reply that arrives after cancellation is discarded and clears the
						// flag, so the next order starts clean.
						if (cancel) {
							isCancelled.set(false);
						} else {
							LogUtil.d("pay-wechat",
									"OrderRequestManager onSuccess = "
											+ orderinfo);
							sendPayRequest(orderinfo);
						}
					}

					@Override
					public void onFailued() {
						boolean cancel = isCancelled.get();
						LogUtil.d("pay-wechat",
								"OrderRequestManager onFailued isCancel = "
										+ cancel);
						if (cancel) {
							isCancelled.set(false);
						} else {
							LogUtil.d("pay-wechat",
									"OrderRequestManager onFaild");
							// A failure reuses the shared result with retCode 0 and an
							// order-failure reason.
							result.setRetCode(0);
							result.setReason("支付失败，获取订单信息失败，请稍后再试");
							if (null != WeChatPayApi.this.callback) {
								WeChatPayApi.this.callback.onResult(result);
							}
						}
					}

				});
	}

}
