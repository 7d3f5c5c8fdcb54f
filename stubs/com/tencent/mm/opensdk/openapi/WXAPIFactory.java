/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * WeChat is the installed package com.tencent.mm; its supported API level is that package's
 * version code. A request goes to it as an Intent with the extras type, transaction and appid;
 * its answer comes back as an Intent with the extras type, errCode, errStr, transaction (and code,
 * state for a login).
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChatStandIn(context, appId);
    }

    private static class WeChatStandIn implements IWXAPI {
        private final Context context;
        private String appId;

        WeChatStandIn(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installedWeChat() != null;
        }

        @Override
        @SuppressWarnings("deprecation")
        public int getWXAppSupportAPI() {
            PackageInfo wechat = installedWeChat();
            return wechat == null ? 0 : wechat.versionCode;
        }

        private PackageInfo installedWeChat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            // Sends only type, transaction and appid and runs no checkArgs, unlike the SDK, which
            // returns false when checkArgs fails.
            context.startActivity(new Intent().setPackage(WECHAT_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("type", req.getType())
                    .putExtra("transaction", req.transaction)
                    .putExtra("appid", appId));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Takes any intent with a type extra, unlike the SDK, which first checks that WeChat
            // sent it.
            if (intent == null || !intent.hasExtra("type")) {
                return false;
            }
            final int type = intent.getIntExtra("type", 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra("code");
                authResp.state = intent.getStringExtra("state");
                resp = authResp;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra("errCode", 0);
            resp.errStr = intent.getStringExtra("errStr");
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
