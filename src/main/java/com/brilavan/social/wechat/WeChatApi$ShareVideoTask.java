package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class WeChatApi$ShareVideoTask extends WeChatApi$ShareTask {
    final String videoUrl;

    WeChatApi$ShareVideoTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String videoUrl, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.videoUrl = videoUrl;
    }

    @Override
    Runnable shareRunnable() {
        return new WeChatApi$ShareVideoTask$ShareVideoRunnable(this);
    }
}
