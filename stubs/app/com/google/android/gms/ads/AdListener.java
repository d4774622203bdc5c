/* Stand-in for Google Mobile Ads' AdListener: what happens to an ad. Here only onAdFailedToLoad is ever called. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
