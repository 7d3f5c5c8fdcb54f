/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    /**
     * Hands the request to WeChat; false when WeChat is not installed.
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands WeChat's answer in the intent to the handler; false when the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
