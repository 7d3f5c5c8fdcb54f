/*
 * Extends WeChatResult with the payment's price, description, userdata and prepay id, each
 * settable. Its retCode meanings differ from PayParams' result codes, where 0 means paid and 1
 * failed.
 */
package com.brilavan.pay.wechat;

import com.brilavan.social.wechat.WeChatResult;

/**
 * A WeChat payment and its outcome: retCode 1 paid, 0 failed, 2 cancelled.
 */
public class WeChatPayResult extends WeChatResult {
    private int reasonCode;
    private int price;
    private String desc;
    private String userdata;
    /**
     * The prepay id names the WeChat Pay order that the payment is made against.
     */
    private String prepayId;

    public int getReasonCode() {
        return reasonCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
