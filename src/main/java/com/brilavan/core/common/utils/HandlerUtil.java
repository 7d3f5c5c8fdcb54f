package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable later on the main thread.
     */
    public static void post(Runnable runnable) {
        // This always posts, even from the main thread, so the runnable runs after the current
        // message.
        mainHandler.post(runnable);
    }
}
