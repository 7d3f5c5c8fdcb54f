/*
 * A ShareTask that also carries a video URL; shareRunnable wraps the task in a ShareVideoRunnable,
 * which gets the URL along with the fields ShareTask keeps.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class ShareVideoTask extends ShareTask {
    final String videoUrl;

    ShareVideoTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String videoUrl, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.videoUrl = videoUrl;
    }

    @Override
    Runnable shareRunnable() {
        return new ShareVideoRunnable(this);
    }
}
