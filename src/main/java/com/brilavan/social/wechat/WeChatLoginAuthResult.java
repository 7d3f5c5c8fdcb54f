package com.brilavan.social.wechat;

/**
 * WeChat's answer to a login request: the code to trade for an access token.
 */
public class WeChatLoginAuthResult extends WeChatResult {
    /**
     * The one-time value that is traded for the access token.
     */
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;
}
