/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
