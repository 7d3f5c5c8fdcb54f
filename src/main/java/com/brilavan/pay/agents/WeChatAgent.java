/*
 * Handles WeChat payments along the same lines as the Alipay agent. init loads the fee table from
 * feedata_wx.xml and starts WeChatPayApi, whose init callback calls onInitFinish. pay checks
 * readiness and the description, then payWithWeChat records the order and maps the WeChat result
 * onto PayParams. The WeChat retCode values differ from the codes written to PayParams, and
 * onResult is where one set is translated into the other.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.OrderManager;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.pay.wechat.WeChatPayResult;

public class WeChatAgent extends BasePayAgent {

    public static final int PAYTYPE = 11;
    public static final int PAYATTR = 2;
    public static final String PAYFILE = "feedata_wx.xml";
    boolean initialized = false;
    public String TAG = "pay-wechat";

    public int getPayAttribute() {
        return PAYATTR;
    }

    public int getPayType() {
        return PAYTYPE;
    }

    public boolean init(Context context) {
        if (this.isInited()) {
            return true;
        }

        if (this.initFeeInfo(context)) {
            WeChatPayApi.getInstance().init(context, new WeChatPayApi.WeChatPayInitCallback() {
                @Override
                public void onInitFinish() {
                    WeChatAgent.this.onInitFinish();
                }
            });
        }

        // The initialized field is set even when fee loading fails. The return value comes from
        // isInited() instead, so it depends on whether onInitFinish has been reached through the
        // WeChatPayApi callback by this point.
        this.initialized = true;
        LogUtil.d(this.TAG, "wechat agent init");
        return this.isInited();
    }

    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    public void pay(final Activity activity, final PayParams params) {
        LogUtil.d(this.TAG, "begin wechat pay");
        // Unlike the Alipay agent, an agent that is not initialised does not retry init here; it
        // only reports -2.
        if (!this.isInited()) {
            params.setPayResult(-2);
            this.onPayFinish(params);
        } else {
            int payId = params.getPayId();
            int payPrice = params.getPayPrice();
            String payDesc = params.getPayDesc();
            String userdata = params.getUserdata();
            if (payDesc == null || payDesc.length() <= 0) {

                    // The fee lookup here uses only the pay id, not the price, and no app-name
                    // prefix is added.
                    FeeInfo.FeeItem feeItem = this.mFeeInfo.getFeeItem(payId);
                    if (feeItem != null) {
                        payDesc = feeItem.getDesc();
                        params.setPayDesc(payDesc);
                    }

            }

            if (payDesc == null || payDesc.length() <= 0) {
                LogUtil.d(this.TAG, "feedata empty");
                params.setPayResult(-3);
                this.onPayFinish(params);
                return;
            }

            this.payWithWeChat(params, payPrice, payDesc, userdata, params.getTradeId());
        }

    }

    private void payWithWeChat(final PayParams params, int payPrice, String payDesc, String userdata, final String tradeId) {
        OrderManager.getInstance().setCurrentOrderId(tradeId);
        OrderManager.getInstance().modifyOrderState(tradeId, 1);
        WeChatPayApi.getInstance().pay(payPrice, payDesc, userdata, params.getTradeId(), new WeChatPayApi.WeChatPayCallback() {
            @Override
            public void onResult(WeChatPayResult result) {

                Log.i(WeChatAgent.this.TAG,"onResult"+result.getDesc()+"-"+result.getReason());
                params.setReason(result.getReason());
                params.setReasonCode(result.getReasonCode());
                int payResult = result.getRetCode();
                // retCode 1, 0 and 2 become payResult 0, 1 and 2. On failure the order moves to
                // state 4 and on cancel to state 3, while the success state is set further below.
                // Any other retCode leaves payResult as it was before this callback.
                if (payResult == 1) {
                    params.setPayResult(0);
                } else if (payResult == 0) {
                    OrderManager.getInstance().modifyOrderState(tradeId, 4);
                    params.setPayResult(1);

                } else if (payResult == 2) {
                    OrderManager.getInstance().modifyOrderState(tradeId, 3);
                    params.setPayResult(2);
                }

                LogUtil.d(WeChatAgent.this.TAG, "支付结果：onResult pay result ==> " + params.getPayResult() + "  " + params.getPayTimes());
                // Success sets order state 2 only if the order is not already in state 5. If it
                // is, the method returns before onPayFinish, so no finish is reported for this
                // success.
                if (payResult == 1) {
                    if (OrderManager.getInstance().equalOrder(tradeId, 5)) {
                        LogUtil.d(WeChatAgent.this.TAG, "normal pay but already supplement,so reture");
                        return;
                    }

                    LogUtil.d(WeChatAgent.this.TAG, "设置正常支付 STATE_PAY_SUCCESS");
                    OrderManager.getInstance().modifyOrderState(tradeId, 2);
                }

                WeChatAgent.this.onPayFinish(params);
            }
        });
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }
}
