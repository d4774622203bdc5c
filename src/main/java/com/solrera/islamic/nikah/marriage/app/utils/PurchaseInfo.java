/*
 * Stores the purchased SKU, the purchase time and a subscribed flag in the default
 * SharedPreferences. Each setter writes through the single editor made in the constructor and
 * commits synchronously. Reads fall back to an empty string, 0 and false when nothing was stored.
 */
package com.solrera.islamic.nikah.marriage.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PurchaseInfo {
    public static final String //sharedPrefs keys
            KeySKU = "prefSKU",
            KeyTimePurchased = "prefTimePurchased",
            KeySubscribed = "prefSubscribed";
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Context context;

    public PurchaseInfo(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        this.context = context;
    }

    public String getSKU() {
        return sharedPreferences.getString(KeySKU, "");
    }

    public void setSKU(String keySKU) {
        editor.putString(KeySKU, keySKU);
        editor.commit();
    }

    public Long getTime() {
        return sharedPreferences.getLong(KeyTimePurchased, 0);
    }

    /**
     * keyTimePurchased is unboxed by putLong, so a null argument throws NullPointerException.
     */
    public void setTime(Long keyTimePurchased) {
        editor.putLong(KeyTimePurchased, keyTimePurchased);
        editor.commit();
    }

    public Boolean isSubscribed() {
        return sharedPreferences.getBoolean(KeySubscribed, false);
    }

    public void setIsSubscribed(Boolean isSub) {
        editor.putBoolean(KeySubscribed, isSub);
        editor.commit();
    }

}
