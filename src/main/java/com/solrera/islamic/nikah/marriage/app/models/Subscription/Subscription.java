package com.solrera.islamic.nikah.marriage.app.models.Subscription;

/**
 * A completed purchase (or accepted coupon) as Webservices.sendSubscriptionInfo reports it to the
 * "subscription" call. purchaseTime is text, as the call sends it.
 */
public class Subscription {

    private String productId;
    private String orderId;
    private String purchaseToken;
    private String purchaseTime;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
