/*
 * Receives WeChat's payment answers by passing each launching or new Intent to
 * WeChatPayActivityHandler; the Activity finishes right after onCreate.
 */
package com.brilavan.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.pay.wechat.WeChatPayActivityHandler;

/**
 * The app's WeChat Pay entry: WeChat's answers to a payment arrive here.
 */
public class WXPayEntryActivity extends Activity {

    private final WeChatPayActivityHandler handler = new WeChatPayActivityHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.onCreate(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the Intent just handed on.
        setIntent(intent);
        handler.onNewIntent(intent);
    }
}
