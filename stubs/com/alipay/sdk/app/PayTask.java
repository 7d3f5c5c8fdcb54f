/*
 * Stand-in for Alipay's SDK and the Alipay app behind it (billing through an app these machines
 * lack); see README. payV2 answers unpaid (6001, cancelled by the user) unless a test calls
 * setPaid(true), then paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether payV2 answers paid.
     */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * Answers at once; Alipay's blocks until the user finishes paying.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
