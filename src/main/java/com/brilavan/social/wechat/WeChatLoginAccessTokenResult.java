/*
 * Holds the OAuth token answer: parseFrom fills the token fields, or records the server's error or
 * a JSON failure in localRetCode.
 */
package com.brilavan.social.wechat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token that WeChat's OAuth server gave for a login.
 */
public class WeChatLoginAccessTokenResult extends WeChatResult {
    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_SERVER
    }

    /**
     * Stays ERR_OK until a parse says otherwise; on ERR_SERVER or ERR_JSON the token fields keep
     * whatever an earlier parse left in them.
     */
    public LocalRetCode localRetCode = LocalRetCode.ERR_OK;
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openid;
    public String unionid;
    public long loginTimeMillis;
    public int errCode;
    public String errMsg;

    /**
     * Reads the OAuth server's JSON answer; the token counts from now.
     */
    public void parseFrom(String content) {
        try {
            JSONObject json = new JSONObject(content);
            errCode = json.optInt("errcode", 0);
            // A nonzero errcode means the server refused, for example a login code that was
            // already traded; no token field is read then.
            if (errCode != 0) {
                errMsg = json.optString("errmsg");
                localRetCode = LocalRetCode.ERR_SERVER;
                return;
            }
            // These four are required: a missing one throws JSONException and ends as ERR_JSON,
            // while unionid may be absent.
            accessToken = json.getString("access_token");
            expiresIn = json.getInt("expires_in");
            refreshToken = json.getString("refresh_token");
            openid = json.getString("openid");
            unionid = json.optString("unionid");
            loginTimeMillis = System.currentTimeMillis();
            localRetCode = LocalRetCode.ERR_OK;
        } catch (JSONException e) {
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }
}
