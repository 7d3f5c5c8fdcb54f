/*
 * A ShareTask that also carries a webpage URL; shareRunnable wraps the task in a
 * ShareWebpageRunnable, which gets the URL along with the fields ShareTask keeps.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class ShareWebpageTask extends ShareTask {
    final String url;

    ShareWebpageTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String url, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.url = url;
    }

    @Override
    Runnable shareRunnable() {
        return new ShareWebpageRunnable(this);
    }
}
