package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class WeChatApi$ShareWebpageTask extends WeChatApi$ShareTask {
    final String url;

    WeChatApi$ShareWebpageTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String url, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.url = url;
    }

    @Override
    Runnable shareRunnable() {
        return new WeChatApi$ShareWebpageTask$ShareWebpageRunnable(this);
    }
}
