package com.brilavan.core.kinetic.api;

import android.content.Context;

/**
 * Holds the app's context (its Activity), which the app hands in once before it uses the SDK.
 */
public class CoreManager {

    private static final CoreManager instance = new CoreManager();

    private Context context;

    public static CoreManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Every later reader gets this context. Calling init again replaces it for all of them.
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
