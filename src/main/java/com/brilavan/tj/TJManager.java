package com.brilavan.tj;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.util.Map;

/**
 * The SDK's analytics events. The analytics service is not part of this build: events are logged.
 */
public class TJManager {

    private static final TJManager instance = new TJManager();

    public static TJManager getInstance() {
        return instance;
    }

    /**
     * This only logs "event <name> <params>" under the tag TJManager, and tests match that text.
     */
    public void event(Context context, String name, Map<String, String> params) {
        LogUtil.d("TJManager", "event " + name + " " + params);
    }
}
