/*
 * Runs the trimmer screen from intent to editor, including its chain of four ffmpeg stages
 * executed for real in the background. Setup writes a clip to the cache folder and registers its
 * true duration with the shadow metadata retriever, which cannot read files itself. Teardown
 * clears the ffmpeg path property that two tests set. The trim helper moves the range seek bars,
 * saves, then alternates waiting for background work with idling the main looper so each stage's
 * result can queue the next. Tests check the stage outputs' lengths, an unreadable input, skip and
 * cancel, and the start-up ffmpeg check.
 */
package uvz.boomerang.looper.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.SeekBar;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import uvz.boomerang.looper.video.maker.MyApplication;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.TestVideos;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {
    /**
     * The video the screen is opened with; the unreadable-input test swaps it for a text file
     * before opening.
     */
    private File clip;

    @Before
    public void makeClip() throws Exception {
        clip = TestVideos.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), 3);
        // The shadow retriever returns only registered metadata; the duration goes in as whole
        // milliseconds, so a clip measured at 2.9996 s is registered as 3000.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(TestVideos.duration(clip) * 1000));
    }

    @After
    public void clearFfmpegSetting() {
        // System properties outlive a test, so a leftover ffmpeg path would break the tests that
        // run after it.
        System.clearProperty(FileUtils.PATH_PROPERTY);
    }

    private ActivityController<VideoTrimmerActivity> open() {
        // The trimmer takes its input path from the VideoPath extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class).putExtra("VideoPath", clip.getPath());
        return Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup();
    }

    // picks a range, saves, and lets the pipeline's four ffmpeg stages run: cut, reverse, join, speed
    private static void trim(VideoTrimmerActivity activity, int startMillis, int endMillis) throws Exception {
        ((SeekBar) activity.findViewById(R.id.trim_start_seek)).setProgress(startMillis);
        ((SeekBar) activity.findViewById(R.id.trim_end_seek)).setProgress(endMillis);
        // Both bars are set before saving; their progress is in milliseconds of the clip, as a 500
        // to 2500 range giving a 2 s cut shows.
        activity.findViewById(R.id.trim_save).performClick();
        File normal = new File(MyApplication.getExternalDir(), "vid_normal.mp4");
        // One pass per stage: wait for the background ffmpeg run, then idle the main looper so its
        // completion callback can start the next stage or open the editor.
        for (int stage = 0; stage < 4; stage++) {
            TestVideos.awaitBackgroundWork();
            // a device reads the trimmed clip's real duration
            double seconds = TestVideos.duration(normal);
            // The cut clip appears only after the first stage; until then its duration reads as
            // zero and nothing is registered.
            if (seconds > 0) {
                // Registered under the source built from the file's Uri, a different key from the
                // plain-path one used for the input clip.
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity.getApplicationContext(), Uri.fromFile(normal)),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(seconds * 1000));
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static void assertNoDialogShows() {
        // Every dialog that was shown must have been dismissed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void saveRunsTheBoomerangPipelineAndOpensTheEditor() throws Exception {
        VideoTrimmerActivity activity = open().get();
        // A 500 to 2500 ms range gives a 2 s cut.
        trim(activity, 500, 2500);

        File dir = MyApplication.getExternalDir();
        File normal = new File(dir, "vid_normal.mp4");
        assertEquals(VideoEditingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNoDialogShows();
        double normalSeconds = TestVideos.duration(normal);
        assertEquals(2.0, normalSeconds, 0.2);
        assertTrue(TestVideos.duration(new File(dir, "vid_reverse.mp4")) > 0);
        double forrev = TestVideos.duration(new File(dir, "vid_forrev.mp4"));
        // The forward-and-reverse join is about twice the cut, roughly 4 s here, within 0.3 s.
        assertEquals(2 * normalSeconds, forrev, 0.3);
        // The speed stage quarters that length: about 1 s here.
        assertEquals(forrev / 4, TestVideos.duration(new File(dir, "vid_speed.mp4")), 0.2);
        // Each temp_ copy must match its vid_ file to within 10 ms.
        for (String copy : new String[]{"normal", "forrev", "speed"}) {
            assertEquals(TestVideos.duration(new File(dir, "vid_" + copy + ".mp4")), TestVideos.duration(new File(dir, "temp_vid_" + copy + ".mp4")), 0.01);
        }

        // back from the editor, another range makes a new boomerang
        trim(activity, 0, 1000);
        assertEquals(VideoEditingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second run writes the same file names again: a 0 to 1000 ms range gives a 1 s cut
        // and a join of about 2 s.
        assertEquals(1.0, TestVideos.duration(normal), 0.2);
        assertEquals(2 * TestVideos.duration(normal), TestVideos.duration(new File(dir, "vid_forrev.mp4")), 0.3);
    }

    @Test
    public void aClipFfmpegCannotReadEndsThePipelineWithAMessage() throws Exception {
        // Plain text bytes under an .mp4 name, which the first ffmpeg stage cannot read.
        clip = new File(clip.getParentFile(), "broken.mp4");
        Files.write(clip.toPath(), "not a video".getBytes());
        // A faked 3000 ms duration lets the screen open and the seek bars take the range even
        // though the file is not a video.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        VideoTrimmerActivity activity = open().get();
        trim(activity, 0, 2000);
        assertEquals("Video could not be processed", ShadowToast.getTextOfLatestToast());
        assertNoDialogShows();
        // The failure stops the chain, so no editor is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipOpensTheEditorWithTheClipAndCancelGoesBack() {
        VideoTrimmerActivity activity = open().get();
        // Skip hands the untrimmed clip's path straight to the editor and closes the trimmer.
        activity.findViewById(R.id.trim_skip).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra("VideoPath"));
        assertTrue(activity.isFinishing());

        VideoTrimmerActivity other = open().get();
        // Cancel closes the screen without starting anything.
        other.findViewById(R.id.trim_cancel).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void ffmpegCheckPassesWithDebiansFfmpegAndFailsWithout() {
        // With no override, the default ffmpeg is found and runs, so neither the alert dialog nor
        // a toast appears.
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // an executable that does not run ffmpeg: the unsupported-device dialog, whose OK closes
        System.setProperty(FileUtils.PATH_PROPERTY, "/bin/false");
        VideoTrimmerActivity activity = open().get();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.device_not_supported), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The OK press posts its work; idling the looper lets the screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // no executable at all
        System.setProperty(FileUtils.PATH_PROPERTY, "/nonexistent/ffmpeg");
        // A missing binary leads elsewhere than one that runs and fails: only a toast, and the
        // screen stays open.
        assertFalse(open().get().isFinishing());
        assertEquals("Unsuport FFMPEG", ShadowToast.getTextOfLatestToast());
    }
}
