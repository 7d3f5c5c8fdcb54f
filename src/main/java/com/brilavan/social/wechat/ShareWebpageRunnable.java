/*
 * Sends a web page link share: run() sets shareCallback so the onResp_SendMessage reply reaches
 * the task's callback, then wraps url in a WXWebpageObject and passes it with the thumbnail bitmap
 * to shareMediaMessage.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.brilavan.core.common.utils.LogUtil;

class ShareWebpageRunnable implements Runnable {
    final ShareWebpageTask task;
    
    ShareWebpageRunnable(ShareWebpageTask webpageTask) {
        this.task = webpageTask;
    }
    
    @Override
    public void run() {
        this.task.wechatApi.shareCallback = this.task.callback;
        
        WXWebpageObject weixinWebpage = new WXWebpageObject(this.task.url);
        
        LogUtil.d("pay-wechat", "shareWebpage");
        this.task.wechatApi.shareMediaMessage(this.task.title, this.task.description, this.task.scene, this.task.bitmap, weixinWebpage);
    }
}
