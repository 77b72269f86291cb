/*
 * Drives the editing screen's save through real background work and the main looper, then checks
 * what the user sees and what lands on disk. The success test puts the speed clip and its temp_
 * copy in the app's external folder and clicks save. It then checks the loading dialog, the share
 * screen, the timestamped output path and the joined length. The failure test points the ffmpeg
 * path property at a missing file and clears it in finally, because a system property is
 * process-wide and would reach later tests.
 */
package uvz.boomerang.looper.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import storage.StorageConfig;
import uvz.boomerang.looper.video.maker.MyApplication;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.TestVideos;

@RunWith(RobolectricTestRunner.class)
public class VideoEditingActivityTest {

    @Test
    public void saveJoinsTheClipsIntoATimestampedVideoAndOpensTheShareScreen() throws Exception {
        File speed = TestVideos.make(new File(MyApplication.getExternalDir(), "vid_speed.mp4"), 1);
        // The trimmer pipeline leaves a temp_ copy beside each vid_ file, so both are made here to
        // match what the editor finds after a real trim.
        Files.copy(speed.toPath(), new File(MyApplication.getExternalDir(), "temp_vid_speed.mp4").toPath());
        VideoEditingActivity activity = Robolectric.buildActivity(VideoEditingActivity.class).setup().get();

        activity.findViewById(R.id.btnSave).performClick();
        TestVideos.awaitBackgroundWork();
        ShadowLooper.idleMainLooper();
        // Six simulated seconds after the save's background work settles, the loading dialog still
        // shows; six more let the share screen start.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals("Please wait...", ((TextView) activity.loadingDialog.findViewById(R.id.loadertext)).getText().toString());

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(VideoShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File saved = new File(StorageConfig.lastOutputPath);
        String folder = Environment.getExternalStorageDirectory() + "/" + StorageConfig.folderName + "/";
        // Pattern.quote keeps the folder path literal, so only the file name is matched: eight
        // digits, an underscore, six digits and .mp4.
        assertTrue(saved.getPath(), saved.getPath().matches(Pattern.quote(folder) + "\\d{8}_\\d{6}\\.mp4"));
        // The saved length must be three times the speed clip's, within 0.2 s: a 0.5 s speed clip
        // must give between 1.3 and 1.7 s.
        assertEquals(3 * TestVideos.duration(speed), TestVideos.duration(saved), 0.2);
    }

    @Test
    public void aSaveWhoseFfmpegCannotStartSaysSoAndStays() throws Exception {
        System.setProperty(FileUtils.PATH_PROPERTY, "/nonexistent/ffmpeg");
        try {
            VideoEditingActivity activity = Robolectric.buildActivity(VideoEditingActivity.class).setup().get();
            activity.findViewById(R.id.btnSave).performClick();
            TestVideos.awaitBackgroundWork();
            ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
            assertEquals("Video could not be saved", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.loadingDialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            System.clearProperty(FileUtils.PATH_PROPERTY);
        }
    }
}
