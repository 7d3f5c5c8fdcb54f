/*
 * A share task for plain text: the content is passed up as the description and also kept as
 * content, with no bitmap.
 */
package com.brilavan.social.wechat;

class ShareTextTask extends ShareTask {
    final String content;

    ShareTextTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String content, String title, int scene) {
        super(wechatApi, callback, title, content, scene, null);
        this.content = content;
    }

    @Override
    Runnable shareRunnable() {
        return new ShareTextRunnable(this);
    }
}
