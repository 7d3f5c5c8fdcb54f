/*
 * Sends a mini-program card to WeChat: run() sets shareCallback so the onResp_SendMessage reply
 * reaches the task's callback, then fills a WXMiniProgramObject with the fallback web URL,
 * userName and page path, fixed to type 0, and passes it with the cover bitmap to
 * shareMediaMessage.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareMiniProgramRunnable implements Runnable {
    final ShareMiniProgramTask task;

    ShareMiniProgramRunnable(ShareMiniProgramTask shareMiniProgramTask) {
        this.task = shareMiniProgramTask;
    }

    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = this.task.webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = this.task.userName;     // 小程序原始id
        miniProgramObj.path = this.task.path;            //小程序页面路径

        LogUtil.d("pay-wechat", "shareMiniProgram");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.description, this.task.scene, this.task.bitmap, miniProgramObj);
    }
}
