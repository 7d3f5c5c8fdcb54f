/*
 * Parses the userinfo JSON into openid and nickname, setting retCode and a reason for each
 * outcome; the token is kept apart and set by the caller.
 */
package com.brilavan.social.wechat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat user's profile from /sns/userinfo: retCode 1 read, 0 not.
 */
public class WeChatUserInfo extends WeChatResult {
    private String openid;
    private String nickname;
    private String token;

    /**
     * Reads the server's JSON answer; false when it holds no profile.
     */
    public boolean parse(String content) {
        // Reset first, so a failed parse never keeps the 1 of an earlier success.
        setRetCode(0);
        if (content == null || content.length() == 0) {
            setReason("获取用户信息失败");
            return false;
        }
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("errcode", 0) != 0) {
                setReason("获取用户信息失败，" + json.optString("errmsg"));
                return false;
            }
            // openid is required and a missing one ends as a data error; nickname is optional.
            openid = json.getString("openid");
            nickname = json.optString("nickname");
            setRetCode(1);
            setReason("获取用户信息成功");
            return true;
        } catch (JSONException e) {
            setReason("获取用户信息失败，数据错误");
            return false;
        }
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    /**
     * parse never touches the token, so it survives a reparse.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
