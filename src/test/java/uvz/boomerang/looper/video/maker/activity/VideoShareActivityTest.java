/*
 * Exercises the share screen against a saved video: playback and its time readout, the four app
 * buttons, the system chooser, and the home and back exits. Each test starts from the same setup.
 * It writes a clip into the storage folder, points StorageConfig.lastOutputPath at it as the
 * screen's input, and gives the shadow media player that clip's timing. Intents the screen starts
 * are read back from the activity's shadow rather than delivered, so each assertion inspects
 * exactly what the screen asked the system to do.
 */
package uvz.boomerang.looper.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import storage.StorageConfig;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.TestVideos;
import uvz.boomerang.looper.video.maker.adClass.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoShareActivityTest {
    /**
     * Tail of the expected share text; the full text is the storage folder name followed by this.
     */
    private static final String SHARE_TEXT_END = "\nCreated By : https://play.google.com/store/apps/details?id=uvz.boomerang.looper.video.maker";

    @Before
    public void saveAVideo() throws Exception {
        // The file name has the same shape the editing test checks for saved videos: eight digits,
        // an underscore and six digits.
        File video = TestVideos.make(new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName + "/20260101_120000.mp4"), 1);
        StorageConfig.lastOutputPath = video.getPath();
        // The shadow player knows nothing of real files; this entry gives the path a 1000 ms
        // duration with no preparation delay, so the VideoView can start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the provider keeps its roots for the process; each test here has its own external storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static VideoShareActivity open() {
        return Robolectric.buildActivity(VideoShareActivity.class).setup().get();
    }

    private static int imageOf(ImageView view) {
        // Gives the drawable resource id the image was loaded from, so icons can be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheVideoWithItsTimesAndPausesAndResumes() {
        VideoShareActivity activity = open();
        VideoView video = activity.findViewById(R.id.bg_video);
        assertEquals(StorageConfig.lastOutputPath, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // 83500 ms is 83 whole seconds, shown as 01:23; the half second is dropped.
        shadowOf(video).setDuration(83500);
        // A short clock advance lets the screen's posted time update run and fill both labels.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());
        assertEquals("01:23", ((TextView) activity.findViewById(R.id.end_time)).getText().toString());

        ImageView playPause = activity.findViewById(R.id.play_pause);
        // Pausing shows the play icon and resuming shows the pause icon, so the image always names
        // the next action.
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, imageOf(playPause));
        playPause.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, imageOf(playPause));
    }

    @Test
    public void eachAppButtonSendsTheVideoToItsAppOrSaysItIsMissing() throws Exception {
        // With activity checking on, starting an intent that no registered activity can handle
        // fails, which is what produces the not-installed toast on each first click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each row holds the button id, the package that button targets and the name its toast
        // uses.
        Object[][] targets = {
                {R.id.tvwhatsup, "com.whatsapp", "WhatsApp"},
                {R.id.tvfb, "com.facebook.katana", "Facebook"},
                {R.id.tvinsta, "com.instagram.android", "Instragram"},
                {R.id.tvhike, "com.twitter.android", "Twitter"}};
        VideoShareActivity activity = open();
        for (Object[] target : targets) {
            String packageName = (String) target[1];
            activity.findViewById((Integer) target[0]).performClick();
            assertEquals(target[2] + " doesn't installed", ShadowToast.getTextOfLatestToast());

            ComponentName app = new ComponentName(packageName, packageName + ".Share");
            packages.addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            packages.addIntentFilterForActivity(app, filter);
            activity.findViewById((Integer) target[0]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("video/*", sent.getType());
            // The intent is pinned to the one package instead of going through a chooser.
            assertEquals(packageName, sent.getPackage());
            assertEquals(StorageConfig.folderName + SHARE_TEXT_END, sent.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The stream is a content uri from the app's FileProvider authority, not a file path.
            assertEquals("uvz.boomerang.looper.video.maker.provider", stream.getAuthority());
        }
    }

    @Test
    public void shareOffersAChooserAndAMissingFileIsReported() {
        VideoShareActivity activity = open();
        activity.findViewById(R.id.tvshare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent travels inside the chooser under EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Once the saved file is gone, the same button toasts instead of starting anything.
        new File(StorageConfig.lastOutputPath).delete();
        activity.findViewById(R.id.tvshare).performClick();
        assertEquals("Something wen't wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAndBackReturnToTheHomeScreen() {
        ActivityController<VideoShareActivity> controller = Robolectric.buildActivity(VideoShareActivity.class).setup();
        VideoShareActivity activity = controller.get();
        activity.findViewById(R.id.home).performClick();
        assertReturnedHome(activity);
        // The whole teardown must run before checking that the time updater was taken off the
        // handler.
        controller.pause().stop().destroy();
        // the time readout stops polling the closed screen
        assertFalse(activity.handler.hasCallbacks(activity.progressUpdater));
        VideoShareActivity other = open();
        // Back must leave the same way the home button does.
        other.onBackPressed();
        assertReturnedHome(other);
    }

    private static void assertReturnedHome(VideoShareActivity activity) {
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP must be among the flags, so the home screen is brought forward with the
        // screens above it closed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
