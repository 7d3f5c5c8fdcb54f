/*
 * Sends an emoji share to WeChat: run() points the shared WeChatApi's shareCallback at the task's
 * callback, so the onResp_SendMessage reply reaches it, then wraps emojiPath in a WXEmojiObject
 * and passes it with the thumbnail bitmap to shareMediaMessage.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareGifRunnable implements Runnable {
    final ShareGifTask task;

    ShareGifRunnable(ShareGifTask shareGifTask) {
        this.task = shareGifTask;
    }

    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;

        WXEmojiObject weixinEmoji = new WXEmojiObject();
        weixinEmoji.emojiPath = this.task.emojiPath;

        LogUtil.d("pay-wechat", "shareGif");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.description, this.task.scene, this.task.bitmap, weixinEmoji);
    }
}
