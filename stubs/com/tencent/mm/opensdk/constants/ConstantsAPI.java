/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
    int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;
    int COMMAND_OPEN_CUSTOMER_SERVICE_CHAT = 37;
}
