/*
 * Fills Robolectric's camera list through addCamera and checks CameraUtils' lookups and
 * display-orientation arithmetic. The lookups return -1 on an empty list and otherwise the
 * highest-numbered match. setDisplayOrientation both returns the angle and applies it to the
 * camera, mirroring only for the front one.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registers the info with Robolectric's camera shadow, so camera lookups and Camera.open
        // see a camera with this id.
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void findCamerasGiveTheLastMatchOrMinusOneAndTellTheFrontOne() {
        assertEquals(-1, CameraUtils.findBackCamera());
        assertEquals(-1, CameraUtils.findFrontCamera());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Back cameras at ids 0 and 2 give 2, which shows the search keeps the last match.
        assertEquals(2, CameraUtils.findBackCamera());
        assertEquals(1, CameraUtils.findFrontCamera());
        assertTrue(CameraUtils.isFrontCamera(1));
        assertFalse(CameraUtils.isFrontCamera(2));
    }

    @Test
    public void displayOrientationMirrorsTheFrontCameraOnly() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        Camera back = Camera.open(0);
        // (90 - 180 + 360) % 360
        assertEquals(270, CameraUtils.setDisplayOrientation(activity, 0, back));
        // Reading the shadow confirms the angle reached the camera itself, not only the return
        // value.
        assertEquals(270, shadowOf(back).getDisplayOrientation());
        // (360 - (270 + 180) % 360) % 360
        assertEquals(270, CameraUtils.setDisplayOrientation(activity, 1, Camera.open(1)));
    }
}
