/*
 * Mutable bean describing one payment: the host's order ID, a text extension and whether it went
 * through; PluginPayResult wraps it, and HostExample prints its order ID and extension.
 */
package com.zalnevex.open;

public class PayResult {
    private String extension;
    private String orderID;
    private boolean payResult;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public boolean isPayResult() {
        return payResult;
    }

    public void setPayResult(boolean payResult) {
        this.payResult = payResult;
    }
}
