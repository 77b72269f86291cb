// Stand-in for Google Mobile Ads' interstitial ad. There is no ad service on this machine: every
// load is reported to the listener as failed (no fill) on the main thread, and nothing is ever
// loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class i_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    private String unitId;
    private b_2 listener;

    public i_2(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    // is loaded
    public boolean a() {
        return false;
    }

    // load
    public void a(d_2 request) {
        Log.i("Ads", "no ad service: no fill for unit " + unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    // show: nothing is loaded, so nothing shows
    public void b() {
    }
}
