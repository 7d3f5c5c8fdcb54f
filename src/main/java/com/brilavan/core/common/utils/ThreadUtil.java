package com.brilavan.core.common.utils;

import android.os.Looper;

public class ThreadUtil {

    /**
     * Runs the runnable on the main thread: now when called there, else posted to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread this runs before the call returns. From any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtil.post(runnable);
        }
    }
}
