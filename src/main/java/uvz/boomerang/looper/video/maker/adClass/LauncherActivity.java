package uvz.boomerang.looper.video.maker.adClass;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.adconfig.AdConfig;

/**
 * The app's entry point: holds the ad placement ids every screen reads, then opens the home screen.
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Created when the class loads, before any screen reads it.
     */
    public static AdConfig adConfig = new AdConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        // finish takes the launcher off the back stack, so Back on the home screen leaves the app.
        finish();
    }
}
