package com.brilavan.social.wechat;

/**
 * The outcome of a WeChat login: retCode 1 logged in, 2 cancelled, 0 failed.
 */
public class WeChatLoginResult {

    private int retCode;
    private String reason;
    private final WeChatLoginAuthResult authResult = new WeChatLoginAuthResult();
    private final WeChatLoginAccessTokenResult accessTokenResult = new WeChatLoginAccessTokenResult();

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

    public WeChatLoginAuthResult getWeChatLoginAuthResult() {
        return authResult;
    }

    public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult() {
        return accessTokenResult;
    }

    public String toStr() {
        return "retCode=" + retCode + " reason=" + reason + " openid=" + accessTokenResult.openid
                + " expiresIn=" + accessTokenResult.expiresIn;
    }
}
