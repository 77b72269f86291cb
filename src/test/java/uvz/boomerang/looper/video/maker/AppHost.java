package uvz.boomerang.looper.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uvz.boomerang.looper.video.maker.adClass.LauncherActivity;

/**
 * The app's start in its host (README: mvn -q test -Dtest=AppHost): Robolectric launches
 * LauncherActivity, follows it to the screen it opens and prints what that screen shows. Its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher finishes right after starting the home screen, so the intent it started is
        // the way to reach that screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class is read from the intent, so the test follows whichever screen the launcher
        // opens.
        Class<? extends Activity> homeClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent, so the screen gets its extras.
        Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
        System.out.println("Home screen (" + homeClass.getSimpleName() + "):");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A Button is also a TextView, so this one check prints both, tagged apart.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
