/*
 * Drives the SDK from one game screen. onCreate hands the Activity to CoreManager, then sets this
 * Activity as result listener on both pay agents and initialises them. Each buy call builds a
 * PayParams and passes it to its agent, which later reports through onPayFinish. The share call
 * reports through its own callback. Both paths raise the shared finished counter, so a caller can
 * count how many payments and shares have come back.
 */
package com.brilavan.demo;

import android.app.Activity;
import android.os.Bundle;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.agents.AliPayAgent;
import com.brilavan.pay.agents.WeChatAgent;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.OrderManager;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.social.wechat.WeChatShareResult;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * A game's Activity using the SDK: it hands itself to CoreManager, inits the two pay agents with a
 * result listener, pays with Alipay and with WeChat Pay, and shares a text to WeChat.
 */
public class GameActivity extends Activity implements BasePayAgent.PayResultListener {

    /**
     * Both agents live as long as the Activity and keep the listener set in onCreate.
     */
    final AliPayAgent aliPay = new AliPayAgent();
    final WeChatAgent weChatPay = new WeChatAgent();
    int finished = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils and MMKVUtils read the context from CoreManager, so it is set before either agent
        // inits.
        CoreManager.getInstance().init(this);
        aliPay.setPayResultListener(this);
        weChatPay.setPayResultListener(this);
        aliPay.init(this);
        weChatPay.init(this);
    }

    void buyWithAlipay(int payId, int price) {
        aliPay.pay(this, order("ali", payId, price));
    }

    void buyWithWeChat(int payId, int price) {
        weChatPay.pay(this, order("wx", payId, price));
    }

    private static PayParams order(String prefix, int payId, int price) {
        PayParams params = new PayParams();
        params.setPayId(payId);
        params.setPayPrice(price);
        // The trade id is the prefix, a dash and the current milliseconds, e.g. "wx-" plus the
        // clock; OrderManager keys each order's state by this id.
        params.setTradeId(prefix + "-" + System.currentTimeMillis());
        params.setUserdata("player=1001");
        return params;
    }

    @Override
    public void onPayFinish(PayParams params) {
        System.out.println("pay " + params.getTradeId() + " \"" + params.getPayDesc() + "\": result "
                + params.getPayResult() + " (" + params.getReason() + "), order state "
                + OrderManager.getInstance().getOrderState(params.getTradeId()));
        // Counts every pay result here and every share result in shareText, so after one Alipay
        // buy, one WeChat buy and one share it reads 3.
        finished++;
    }

    void shareText(String text) {
        WeChatApi.getInstance().shareText("BrilavanGame", text, SendMessageToWX.Req.WXSceneSession,
                new WeChatApi.ShareCallback() {
                    @Override
                    public void onResult(WeChatShareResult result) {
                        System.out.println("share: result " + result.getRetCode() + " (" + result.getReason() + ")");
                        finished++;
                    }
                });
    }
}
