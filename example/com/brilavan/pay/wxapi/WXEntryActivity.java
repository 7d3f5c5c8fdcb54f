package com.brilavan.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.social.wechat.WeChatActivityHandler;

/**
 * The app's WeChat entry: WeChat's answers to a login or a share arrive here.
 */
public class WXEntryActivity extends Activity {

    private final WeChatActivityHandler handler = new WeChatActivityHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler reads WeChat's answer from the launching Intent. The activity then finishes
        // at once, since it has no screen of its own.
        handler.onCreate(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With setIntent, a later getIntent returns this answer instead of the first launch's
        // Intent.
        setIntent(intent);
        handler.onNewIntent(intent);
    }
}
