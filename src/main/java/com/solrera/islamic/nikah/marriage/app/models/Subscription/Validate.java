package com.solrera.islamic.nikah.marriage.app.models.Subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "response" of validateSubscription: the subscription the server recorded for the user, under
 * the keys the "subscription" call sent it with. purchaseTime is the text that was sent
 * (milliseconds since the epoch).
 */
public class Validate {

    @Expose
    @SerializedName("productId")
    private String productId;
    @Expose
    @SerializedName("purchaseTime")
    private String purchaseTime;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }
}
