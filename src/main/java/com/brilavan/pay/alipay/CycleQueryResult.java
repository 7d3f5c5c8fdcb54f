/*
 * Result value filled through its Builder: set the code, error message and result map, then build
 * copies the fields in. The map is held by reference as given.
 */
package com.brilavan.pay.alipay;

import java.util.Map;

/**
 * The outcome of an Alipay cycle payment: the code of the sign server, its error message, and
 * the result map of PayTask.
 */
public class CycleQueryResult {

    private final int code;
    private final String erroMsg;
    private final Map<String, String> result;

    /**
     * The Builder's fields are read only here, so changing the Builder after build leaves this
     * result unchanged; unset values stay 0 or null.
     */
    private CycleQueryResult(Builder builder) {
        code = builder.code;
        erroMsg = builder.erroMsg;
        result = builder.result;
    }

    public int getCode() {
        return code;
    }

    public String getErroMsg() {
        return erroMsg;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public static class Builder {
        private int code;
        private String erroMsg;
        private Map<String, String> result;

        public Builder setCode(int code) {
            this.code = code;
            // Each setter returns the Builder so calls chain, e.g. new
            // Builder().setCode(c).setResult(m).build().
            return this;
        }

        public Builder setErroMsg(String erroMsg) {
            this.erroMsg = erroMsg;
            return this;
        }

        public Builder setResult(Map<String, String> result) {
            this.result = result;
            return this;
        }

        public CycleQueryResult build() {
            return new CycleQueryResult(this);
        }
    }
}
