package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;

/**
 * What the pay agents share: the fee points of the app, the init state, and handing each
 * finished payment to the result listener that the app sets.
 */
public abstract class BasePayAgent {

    public interface PayResultListener {
        void onPayFinish(PayParams params);
    }

    protected FeeInfo mFeeInfo;

    /**
     * Only onInitFinish sets this, and nothing here resets it.
     */
    private boolean inited = false;

    private PayResultListener payResultListener;

    /**
     * The name of the asset that holds the agent's fee points.
     */
    public abstract String getFeeInfoFileName();

    public void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public boolean isInited() {
        return inited;
    }

    protected void onInitFinish() {
        inited = true;
    }

    protected boolean initFeeInfo(Context context) {
        // A missing asset, bad XML or a non-numeric attribute all return false. mFeeInfo then
        // keeps its earlier value.
        try (InputStream in = context.getAssets().open(getFeeInfoFileName())) {
            mFeeInfo = FeeInfo.parse(in);
            return true;
        } catch (Exception e) {
            LogUtil.d("pay", "fee info " + getFeeInfoFileName() + " not read: " + e);
            return false;
        }
    }

    /**
     * Does nothing unless an agent overrides it.
     */
    public void onResume(Activity activity) {
    }

    protected void onPayFinish(PayParams params) {
        // With no listener set, the result is dropped.
        if (payResultListener != null) {
            payResultListener.onPayFinish(params);
        }
    }
}
