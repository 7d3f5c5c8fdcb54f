/*
 * A share task carrying an emoji file path; when ShareTask runs, shareRunnable builds a
 * ShareGifRunnable from this task's fields.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class ShareGifTask extends ShareTask {
    final String emojiPath;

    ShareGifTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String emojiPath, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.emojiPath = emojiPath;
    }

    @Override
    Runnable shareRunnable() {
        return new ShareGifRunnable(this);
    }
}
