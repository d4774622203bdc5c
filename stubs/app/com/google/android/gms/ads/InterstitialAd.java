/*
 * Stand-in for Google Mobile Ads' InterstitialAd: ads can't load here (no ad network). loadAd needs
 * the ad unit id, as the real one does, and then tells the listener set by the time the main looper
 * runs that no ad came (ERROR_CODE_NO_FILL). Nothing is ever loaded, so there is nothing to show and
 * no reward is ever earned.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false; // no ad ever loads here
    }

    public void show() {
        // nothing loaded, nothing to show (the real one also just logs in that case)
    }
}
