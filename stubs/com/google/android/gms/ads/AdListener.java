// Stand-in for Google Mobile Ads' ad listener: onAdLoaded(), onAdFailedToLoad(int) with an error
// code, onAdOpened(), onAdClosed().
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
