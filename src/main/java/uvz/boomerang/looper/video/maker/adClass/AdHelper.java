/*
 * Each of the three loaders picks a placement id from LauncherActivity's shared adConfig and
 * passes it to loadInto. loadInto builds an ad view for the activity, puts it in the container and
 * starts loading it.
 */
package uvz.boomerang.looper.video.maker.adClass;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;

/**
 * The app's Application base: loads the ad views that the screens place in their containers.
 */
public class AdHelper extends Application {

    public static void loadBanner(Activity activity, FrameLayout container) {
        loadInto(activity, container, LauncherActivity.adConfig.getFbBanner());
    }

    public static void loadNativeBanner(Activity activity, FrameLayout container) {
        loadInto(activity, container, LauncherActivity.adConfig.getFbNativeBanner());
    }

    public static void loadNativeAd(Activity activity, FrameLayout container) {
        loadInto(activity, container, LauncherActivity.adConfig.getFbNative());
    }

    private static void loadInto(Activity activity, FrameLayout container, String placementId) {
        AdView adView = new AdView(activity, placementId);
        // Emptying the container first makes a repeated call replace the previous ad instead of
        // stacking a second one.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }
}
