/*
 * Covers the recording screen on a host that, before each test, has the camera feature, a back and
 * a front camera, and mounted external storage. Recording tests read the screen's private
 * mediaRecorder field to check the shadow recorder's state and output path, and advance the clock
 * to see the ten-second stop and the timer's countdown. Other tests cover switching cameras, the
 * torch, the exit when no camera exists, and a gallery pick answered by a fake content provider.
 * Each route into the trimmer is checked through the VideoPath extra on the started intent.
 */
package uvz.boomerang.looper.video.maker.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.TestVideos;
import uvz.boomerang.looper.video.maker.activity.VideoTrimmerActivity;
import uvz.boomerang.looper.video.maker.lib.view.CameraPreview;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    /**
     * Static because Robolectric creates the provider and it cannot reach the test instance; set
     * before a pick so the provider's query returns it.
     */
    private static String pickedPath;

    // the gallery's media table: one row whose DATA column names the picked video
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, projection or selection, gets one row with only the
            // DATA column, holding pickedPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as an mp4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The screen only reads from this provider, so writes do nothing: no row is added and
            // zero rows change.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void giveTheHostACamera() {
        // These host settings are applied again before each test; the no-camera test turns the
        // feature back off after this runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Id 0 faces back and id 1 faces front; the switch test relies on these ids.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        // Recordings are written under external storage, which must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report a 90-degree sensor orientation.
        info.orientation = 90;
        return info;
    }

    private static RecorderActivity open() {
        return Robolectric.buildActivity(RecorderActivity.class).setup().get();
    }

    private static int imageOf(Activity activity, int id) {
        // Gives the resource id the view's drawable was loaded from, so icons compare with
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // starts recording with a tap and returns the recorder's output path
    private static String startRecording(RecorderActivity activity) {
        activity.findViewById(R.id.button_start).performClick();
        // The recorder is a private field read by name; it stays null until recording starts.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(R.drawable.ic_recording_video, imageOf(activity, R.id.button_start));
        // This output path is the one the trimmer must later receive.
        return shadowOf(recorder).getOutputPath();
    }

    private static void assertTrimmerOpenedWith(RecorderActivity activity, String path) {
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(path, trimmer.getStringExtra("VideoPath"));
    }

    @Test
    public void tapRecordsToATimestampedFileAndASecondTapOpensTheTrimmer() {
        RecorderActivity activity = open();
        String path = startRecording(activity);
        // Recordings go to DCIM/ZyfVideo under external storage, named VID_ plus eight digits, an
        // underscore and six digits.
        String folder = Environment.getExternalStorageDirectory() + "/DCIM/ZyfVideo/VID_";
        assertTrue(path, path.matches(Pattern.quote(folder) + "\\d{8}_\\d{6}\\.mp4"));

        // The second tap stops recording and hands the same file to the trimmer.
        activity.findViewById(R.id.button_start).performClick();
        assertTrimmerOpenedWith(activity, path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarEndsTheRecordingAfterTenSeconds() {
        RecorderActivity activity = open();
        String path = startRecording(activity);
        // After nine seconds nothing has started; peek leaves the queue untouched, so the check
        // after the tenth second still finds the intent.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The tenth second ends the recording without a tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrimmerOpenedWith(activity, path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerCountsDownThenRecords() {
        RecorderActivity activity = open();
        TextView countdown = activity.findViewById(R.id.txtTimeDuration);
        activity.findViewById(R.id.btnTimer).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a second tap leaves the running countdown alone
        activity.findViewById(R.id.btnTimer).performClick();
        // One second into the timer the countdown shows 4 and no recorder exists yet.
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("4", countdown.getText().toString());
        assertNull(ReflectionHelpers.getField(activity, "mediaRecorder"));

        // Four more seconds, five in all, hide the countdown and start recording.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, countdown.getVisibility());
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Five seconds of recording is under the ten-second limit, so it is still running.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        // a screen left during the countdown records nothing
        ActivityController<RecorderActivity> left = Robolectric.buildActivity(RecorderActivity.class).setup();
        left.get().findViewById(R.id.btnTimer).performClick();
        left.get().findViewById(R.id.cancel_btn).performClick();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Read after destroy: the field is still null, so the countdown's end started no
        // recording.
        assertNull(ReflectionHelpers.getField(left.get(), "mediaRecorder"));
    }

    @Test
    public void cameraLightAndCancelControls() {
        RecorderActivity activity = open();
        CameraPreview preview = activity.findViewById(R.id.camera_preview);
        View switchCamera = activity.findViewById(R.id.change_camera);
        // The first switch moves to camera 1 with state 1; the second brings the state back to 0.
        switchCamera.performClick();
        assertEquals(1, preview.getCameraState());
        assertEquals(1, preview.getCurrentCameraId());
        switchCamera.performClick();
        assertEquals(0, preview.getCameraState());

        Camera.Parameters parameters = preview.getmCamera().getParameters();
        // Listing off and torch as supported and writing the parameters back to the camera lets
        // the light button turn the torch on.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        preview.getmCamera().setParameters(parameters);
        View light = activity.findViewById(R.id.open_light);
        // The first tap shows the on icon and sets torch mode; the second shows the off icon.
        light.performClick();
        assertEquals(R.drawable.ic_flash_on, imageOf(activity, R.id.open_light));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, preview.getmCamera().getParameters().getFlashMode());
        light.performClick();
        assertEquals(R.drawable.ic_flash_off, imageOf(activity, R.id.open_light));

        activity.findViewById(R.id.cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraTheRecorderToastsAndCloses() {
        // Undoes the camera feature set in setup, so the screen opens on a host with no camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        RecorderActivity activity = open();
        // The screen toasts and is already finishing once setup returns.
        assertEquals("Can not find the camera, exit after 3 seconds!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickOpensTheTrimmerAndACancelledPickCloses() throws Exception {
        // The provider returns this path in its DATA column.
        pickedPath = TestVideos.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4"), 1).getPath();
        // Registers the provider under the gallery.test authority that the result uri below uses.
        Robolectric.buildContentProvider(GalleryProvider.class).create("gallery.test");
        RecorderActivity activity = open();
        activity.findViewById(R.id.imgVideoPicker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries a content uri that the screen resolves through the provider to
        // pickedPath.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/video/1")));
        assertTrimmerOpenedWith(activity, pickedPath);

        RecorderActivity cancelled = open();
        cancelled.findViewById(R.id.imgVideoPicker).performClick();
        // A cancelled pick with no data closes the screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }
}

