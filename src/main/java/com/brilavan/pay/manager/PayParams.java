/*
 * Holds one payment as a plain bean. The app sets pay id, price, trade id and userdata. The result
 * fields (description, result code, reason and reason code) are read back from the object passed
 * to PayResultListener.onPayFinish, as GameActivity does.
 */
package com.brilavan.pay.manager;

import java.util.Map;

/**
 * A payment the app asks for, and its result: 0 paid, 1 failed, 2 cancelled, -2 not initialised,
 * -3 no description.
 */
public class PayParams {

    private int payId;
    /**
     * The price is in fen, so 600 is 6 yuan; FeeInfo.getFeeItem(payId, price) compares it with the
     * asset's price.
     */
    private int payPrice;
    private String payDesc;
    /**
     * OrderManager keys the order's state by this id.
     */
    private String tradeId;
    private String userdata;
    /**
     * Stays null until setMap is called.
     */
    private Map<String, Object> map;
    /**
     * Defaults to 0, which in the codes above reads as paid, so a result never set looks paid.
     */
    private int payResult;
    private String reason;
    private int reasonCode;
    private int payTimes;

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    /**
     * The price in fen.
     */
    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    /**
     * Extra values, such as payCycleType, agreementId and signScene for an Alipay cycle payment.
     */
    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getPayTimes() {
        return payTimes;
    }
}
