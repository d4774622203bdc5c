package com.solrera.islamic.nikah.marriage.app.models.Subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "response" of redeemCoupon when the coupon is accepted: the code, how many months it grants
 * and when it was redeemed, in server seconds since the epoch (Utils.getExpiryTime with
 * current_time true reads that unit).
 */
public class Coupon {

    @Expose
    @SerializedName("coupon")
    private String coupon;
    @Expose
    @SerializedName("months")
    private Integer months;
    @Expose
    @SerializedName("redeem_time")
    private Long redeemTime;

    public String getCoupon() {
        return coupon;
    }

    public Integer getMonths() {
        return months;
    }

    public Long getRedeemTime() {
        return redeemTime;
    }
}
