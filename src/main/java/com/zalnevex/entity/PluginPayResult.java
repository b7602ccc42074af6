/*
 * Pairs a short result mode with the PayResult that carries order ID, extension and success flag;
 * the tests expect mode 1 after a successful payment.
 */
package com.zalnevex.entity;

import com.zalnevex.open.PayResult;

public class PluginPayResult {
    private short resultMode;
    private PayResult payResult;

    public short getResultMode() {
        return resultMode;
    }

    public void setResultMode(short resultMode) {
        this.resultMode = resultMode;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }
}
