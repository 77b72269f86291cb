// Stand-in for Facebook Audience Network's banner and native ad view. There is no ad service on
// this machine: loadAd never fills it, so it stays GONE and the container that holds it wraps to
// nothing, leaving the screen's own content its room.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setVisibility(GONE);
    }

    public void loadAd() {
        Log.i("Ads", "no ad service: no fill for placement " + placementId);
    }
}
