package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class WeChatApi$ShareImageTask extends WeChatApi$ShareTask {
    WeChatApi$ShareImageTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, Bitmap bitmap, String title, String description, int scene) {
        super(wechatApi, callback, title, description, scene, bitmap);
    }

    @Override
    Runnable shareRunnable() {
        return new WeChatApi$ShareImageTask$ShareImageRunnable(this);
    }
}
