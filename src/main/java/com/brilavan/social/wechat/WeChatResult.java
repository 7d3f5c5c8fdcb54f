package com.brilavan.social.wechat;

/**
 * What the results of WeChat's calls share: a return code and its reason.
 */
public class WeChatResult {

    /**
     * retCode is 0 and reason is null until they are set.
     */
    private int retCode;
    private String reason;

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
}
