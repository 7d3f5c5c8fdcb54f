package com.brilavan.social.wechat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat user's profile from /sns/userinfo: retCode 1 read, 0 not.
 */
public class WeChatUserInfo {

    private int retCode;
    private String reason;
    private String openid;
    private String nickname;
    private String headimgurl;
    private String token;

    /**
     * Reads the server's JSON answer; false when it holds no profile.
     */
    public boolean parse(String content) {
        retCode = 0;
        if (content == null || content.length() == 0) {
            reason = "获取用户信息失败";
            return false;
        }
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("errcode", 0) != 0) {
                reason = "获取用户信息失败，" + json.optString("errmsg");
                return false;
            }
            openid = json.getString("openid");
            nickname = json.optString("nickname");
            headimgurl = json.optString("headimgurl");
            retCode = 1;
            reason = "获取用户信息成功";
            return true;
        } catch (JSONException e) {
            reason = "获取用户信息失败，数据错误";
            return false;
        }
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
