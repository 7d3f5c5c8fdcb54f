/*
 * Handles Alipay payments for the pay manager. init loads the fee table from feedata_ali.xml and
 * starts AliPayLoader. pay checks the request, marks the order as in progress in OrderManager, and
 * hands off to AliPayLoader. It then turns each loader callback into a result code on PayParams
 * before calling onPayFinish. Each early rejection in pay ends with onPayFinish, and so does each
 * of the three callbacks.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.alipay.AliPayCallback;
import com.brilavan.pay.alipay.AliPayLoader;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.OrderManager;
import com.brilavan.pay.manager.PayParams;

public class AliPayAgent extends BasePayAgent {

    public static final int PAYTYPE = 10;

    public static final int PAYATTR = 2;

    public static final String PAYFILE = "feedata_ali.xml";

    public int getPayAttribute() {
        return PAYATTR;
    }

    public int getPayType() {
        return PAYTYPE;
    }

    /**
     * Both the fee data and the loader must succeed before onInitFinish marks the agent ready;
     * once that has happened, later calls return true at once without reloading.
     */
    public boolean init(Context context) {
        if (this.isInited()) {
            return true;
        }

        if (this.initFeeInfo(context) && AliPayLoader.init(context)) {
            // 初始化成功
            this.onInitFinish();
            return true;
        }

        return false;
    }

    public void pay(final Activity activity, final PayParams params) {

        if (!this.isInited()) {
            //初始化未成功
            this.init(activity);
            params.setPayResult(-2);
            onPayFinish(params);
            return;
        }

        // 支付数据校验
        int payId = params.getPayId();
        int price = params.getPayPrice();
        String payDesc = params.getPayDesc();
        if (TextUtils.isEmpty(payDesc)) {

            // With no description supplied, the fee item is looked up by both id and price, and
            // the app name is prefixed; for example, app "Demo" with item "100 coins" gives
            // "Demo-100 coins".
            FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(payId, price);
            if (feeItem != null) {
                payDesc = Utils.get_appname() + "-" + feeItem.getDesc();
            }

        }
        // Still empty means neither the caller nor the fee table supplied a description, which is
        // reported as -3.
        if (TextUtils.isEmpty(payDesc)) {
            // 为空
            params.setPayResult(-3);
            onPayFinish(params);
            return;
        } else {
            // 获取加数据后的商品名称
            params.setPayDesc(payDesc);
        }

        final String tradeId = params.getTradeId();
        // The order is recorded as current and set to state 1 before the handoff. The callbacks
        // below move it to state 2, 4 or 3 for success, failure and cancel. tradeId is captured as
        // final so every callback updates the same order.
        OrderManager.getInstance().setCurrentOrderId(tradeId);
        OrderManager.getInstance().modifyOrderState(tradeId, 1);

        AliPayLoader.pay(activity, params, new AliPayCallback() {
            @Override
            public void onPaySuccess(String msg) {
                LogUtil.d("pay-ali", "ali paysuccess");
                OrderManager.getInstance().modifyOrderState(tradeId, 2);
                params.setReason(msg);
                params.setPayResult(0);
                onPayFinish(params);
            }

            @Override
            public void onPayFail(String msg) {
                OrderManager.getInstance().modifyOrderState(tradeId, 4);
                params.setReason(msg);
                params.setPayResult(1);
                onPayFinish(params);
            }

            @Override
            public void onPayCancel(String msg) {
                OrderManager.getInstance().modifyOrderState(tradeId, 3);
                params.setReason(msg);
                params.setPayResult(2);
                onPayFinish(params);
            }
        });

    }


    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

}
