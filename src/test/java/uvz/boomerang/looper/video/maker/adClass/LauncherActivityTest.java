/*
 * Checks the app's entry path: the launcher finishes at once after starting the home screen, and
 * the home screen's two buttons open the recorder and the creations list. Started intents are read
 * from each activity's shadow rather than delivered.
 */
package uvz.boomerang.looper.video.maker.adClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.activity.MyCreationActivity;
import uvz.boomerang.looper.video.maker.lib.ui.RecorderActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherOpensHomeWhoseButtonsOpenRecorderAndCreations() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher is already finishing when setup returns, so it never stays on screen.
        assertTrue(launcher.get().isFinishing());
        Intent home = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());

        // The home screen is built from the exact intent the launcher produced, so whatever it
        // carries is kept.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, home).setup().get();
        splash.findViewById(R.id.btnCreate).performClick();
        assertEquals(RecorderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
