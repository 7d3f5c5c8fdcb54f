/*
 * Sends a plain-text share with no thumbnail, first setting shareCallback so the
 * onResp_SendMessage reply reaches the task's callback.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareTextRunnable implements Runnable {
    final ShareTextTask task;

    ShareTextRunnable(ShareTextTask shareTextTask) {
        this.task = shareTextTask;
    }

    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;

        // Empty content falls back to the title as the shared text, e.g. content "" and title "Hi"
        // send "Hi"; the message description is still content.
        String text = this.task.content.length() > 0 ? this.task.content : this.task.title;
        WXTextObject textObject = new WXTextObject(text);

        LogUtil.d("pay-wechat", "shareText");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.content, this.task.scene, null, textObject);
    }
}
