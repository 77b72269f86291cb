// Stand-in for Facebook Audience Network's interstitial ad. There is no ad service on this
// machine: loadAd reports no fill through onError on the main thread, unless destroy came first;
// show does nothing, since no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * The placement ID is ignored here, while the real ad loads for it.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    // a load still under way then reports to no one
    public void destroy() {
        listener = null;
    }

    public boolean show() {
        return false;
    }
}
