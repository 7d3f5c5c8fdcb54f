package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

/**
 * What the six share tasks share: run on a new thread, each hands its share runnable to the UI thread.
 */
abstract class ShareTask implements Runnable {
    final WeChatApi wechatApi;
    final WeChatApi.ShareCallback callback;
    final String title;
    final String description;
    final int scene;
    final Bitmap bitmap;

    ShareTask(WeChatApi wechatApi, WeChatApi.ShareCallback callback, String title, String description,
              int scene, Bitmap bitmap) {
        this.wechatApi = wechatApi;
        this.callback = callback;
        this.title = title;
        this.description = description;
        this.scene = scene;
        this.bitmap = bitmap;
    }

    /**
     * Each subclass returns a new runnable over its own fields. run() posts that runnable, so
     * every share is sent on the UI thread.
     */
    abstract Runnable shareRunnable();

    @Override
    public void run() {
        ThreadUtil.runOnUiThread(shareRunnable());
    }
}
