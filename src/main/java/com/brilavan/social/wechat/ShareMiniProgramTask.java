/*
 * A share task carrying a webpage URL, a user name and a path beside the common title,
 * description, scene and bitmap; shareRunnable builds a ShareMiniProgramRunnable from this task.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

class ShareMiniProgramTask extends ShareTask {
    final String webpageUrl;
    final String userName;
    final String path;

    ShareMiniProgramTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String webpageUrl, String userName, String path, String title, String description, int scene, Bitmap bitmap) {
        super(wechatApi, callback, title, description, scene, bitmap);
        this.webpageUrl = webpageUrl;
        this.userName = userName;
        this.path = path;
    }

    @Override
    Runnable shareRunnable() {
        return new ShareMiniProgramRunnable(this);
    }
}
