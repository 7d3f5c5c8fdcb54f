/*
 * Bundles the two login steps, the auth code answer and the token answer, under one retCode and
 * reason; toStr prints them with the openid and token lifetime for logs.
 */
package com.brilavan.social.wechat;

/**
 * The outcome of a WeChat login: retCode 1 logged in, 2 cancelled, 0 failed.
 */
public class WeChatLoginResult extends WeChatResult {
    /**
     * Final and made with the result, so holders of these parts see later in-place updates.
     */
    private final WeChatLoginAuthResult authResult = new WeChatLoginAuthResult();
    private final WeChatLoginAccessTokenResult accessTokenResult = new WeChatLoginAccessTokenResult();

    public WeChatLoginAuthResult getWeChatLoginAuthResult() {
        return authResult;
    }

    public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult() {
        return accessTokenResult;
    }

    public String toStr() {
        return "retCode=" + getRetCode() + " reason=" + getReason() + " openid=" + accessTokenResult.openid
                + " expiresIn=" + accessTokenResult.expiresIn;
    }
}
