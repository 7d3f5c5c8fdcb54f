/*
 * Sends an image share to WeChat: run() routes the coming onResp_SendMessage reply to the task's
 * callback through shareCallback, then builds a WXImageObject from the bitmap and passes the same
 * bitmap as the thumbnail, which shareMediaMessage recycles after encoding it.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareImageRunnable implements Runnable {
    final ShareImageTask task;

    ShareImageRunnable(ShareImageTask shareImageTask) {
        this.task = shareImageTask;
    }

    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;

        WXImageObject imageObject = new WXImageObject(this.task.bitmap);
        LogUtil.d("pay-wechat", "shareImage");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.description, this.task.scene, this.task.bitmap, imageObject);
    }
}
