/*
 * Groups the string values used as payment type codes in one annotation type.
 */
package com.brilavan.pay.alipay;

public @interface AliPayType {
    String TYPE_PAY_NORMAL = "0";//普通支付
    String TYPE_PAY_CYCLE_WEEKS = "1";//周期按周
    String TYPE_PAY_CYCLE_YEARS = "2";//周期按年
}
