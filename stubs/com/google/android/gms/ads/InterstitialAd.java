// Stand-in for Google Mobile Ads' interstitial ad. There is no ad service on this machine: every
// load is reported to the listener as failed (no fill) on the main thread, and nothing is ever
// loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String unitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The request is ignored here, while the real ad sends it to fetch an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "no ad service: no fill for unit " + unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    // nothing is loaded, so nothing shows
    public void show() {
    }
}
