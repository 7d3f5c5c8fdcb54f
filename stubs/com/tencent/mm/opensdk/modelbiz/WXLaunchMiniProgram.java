/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }
}
