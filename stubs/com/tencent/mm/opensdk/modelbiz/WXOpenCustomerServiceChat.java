/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXOpenCustomerServiceChat {

    public static class Req extends BaseReq {
        public String corpId;
        public String url;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT;
        }
    }
}
