package com.brilavan.social.wechat;

/**
 * The outcome of a share: retCode 1 shared, 2 cancelled, 0 denied or failed.
 */
public class WeChatShareResult {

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
