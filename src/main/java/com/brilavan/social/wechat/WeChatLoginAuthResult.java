package com.brilavan.social.wechat;

/**
 * WeChat's answer to a login request: the code to trade for an access token.
 */
public class WeChatLoginAuthResult {

    private int retCode;
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
