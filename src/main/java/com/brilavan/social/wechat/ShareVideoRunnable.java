/*
 * Sends a video link share: run() sets shareCallback so the onResp_SendMessage reply reaches the
 * task's callback, then wraps videoUrl in a WXVideoObject and passes it with the thumbnail bitmap
 * to shareMediaMessage.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareVideoRunnable implements Runnable {
    final ShareVideoTask task;

    ShareVideoRunnable(ShareVideoTask shareVideoTask) {
        this.task = shareVideoTask;
    }

    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;

        WXVideoObject weixinVideo = new WXVideoObject();
        weixinVideo.videoUrl = this.task.videoUrl;

        LogUtil.d("pay-wechat", "shareVideo");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.description, this.task.scene, this.task.bitmap, weixinVideo);
    }
}
