/*
 * A share task for an image whose bitmap goes to ShareTask; running it hands a ShareImageRunnable
 * to the UI thread.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class ShareImageTask extends ShareTask {
    ShareImageTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, Bitmap bitmap, String title, String description, int scene) {
        super(wechatApi, callback, title, description, scene, bitmap);
    }

    @Override
    Runnable shareRunnable() {
        return new ShareImageRunnable(this);
    }
}
