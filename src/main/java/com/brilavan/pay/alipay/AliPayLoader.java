/*
 * Creates an AliPayModuleApp and keeps it in a static field only if its init succeeds; pay
 * forwards to that module, so pay needs a successful init first.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.brilavan.pay.manager.PayParams;

/**
 * Loads the Alipay module and hands payments to it.
 */
public class AliPayLoader {

    private static AliPayModuleBase module;

    public static boolean init(Context context) {
        AliPayModuleBase loaded = new AliPayModuleApp();
        // On failure, any module kept earlier stays in place.
        if (!loaded.init()) {
            return false;
        }
        module = loaded;
        return true;
    }

    public static void pay(Activity activity, PayParams params, AliPayCallback callback) {
        module.pay(activity, params, callback);
    }
}
