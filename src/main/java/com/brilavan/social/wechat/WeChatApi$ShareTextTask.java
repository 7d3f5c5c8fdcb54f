package com.brilavan.social.wechat;

class WeChatApi$ShareTextTask extends WeChatApi$ShareTask {
    final String content;

    WeChatApi$ShareTextTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String content, String title, int scene) {
        super(wechatApi, callback, title, content, scene, null);
        this.content = content;
    }

    @Override
    Runnable shareRunnable() {
        return new WeChatApi$ShareTextTask$ShareTextRunnable(this);
    }
}
