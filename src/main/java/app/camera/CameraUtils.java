/*
 * Static helpers over the legacy android.hardware.Camera API for finding, opening and orienting
 * device cameras. The find methods scan every camera index with one reused CameraInfo and return
 * an index that works with isFrontCamera, openCamera and setDisplayOrientation. Callers open a
 * camera, then pass the same id and instance to setDisplayOrientation so the preview follows the
 * screen rotation.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

public class CameraUtils {
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns the highest index whose camera faces back, because the loop does not stop at the
     * first match. It returns -1 when there is no such camera or the count is 0.
     */
    public static int findBackCamera() {
        int cameraCount = getCameraCount();
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIndex = 0; camIndex < cameraCount; camIndex++) {
            Camera.getCameraInfo(camIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = camIndex;
            }
        }
        return cameraId;
    }

    /**
     * Same scan as findBackCamera, but for front-facing cameras: the last match wins, and -1 means
     * none.
     */
    public static int findFrontCamera() {
        int cameraCount = getCameraCount();
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIndex = 0; camIndex < cameraCount; camIndex++) {
            Camera.getCameraInfo(camIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = camIndex;
            }
        }
        return cameraId;
    }

    public static boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Any exception from Camera.open is swallowed and null is returned, so callers must null-check
     * the result.
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static int setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int degress = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Any rotation other than 90, 180 or 270 leaves degress at 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                degress = 90;
                break;
            case Surface.ROTATION_180:
                degress = 180;
                break;
            case Surface.ROTATION_270:
                degress = 270;
                break;
        }

        // For a front camera with sensor orientation 270 at rotation 90, (270+90)%360=0, then
        // (360-0)%360=0; the second step reverses the direction for the front lens. For a back
        // camera with sensor 90 at rotation 0, (90-0+360)%360=90; adding 360 keeps the value
        // non-negative before the modulo.
        int current = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            current = (cameraInfo.orientation + degress) % 360;
            current = (360 - current) % 360;
        } else {
            current = (cameraInfo.orientation - degress + 360) % 360;
        }

        // The camera passed in must be the one opened for cameraId. The applied angle is also
        // returned to the caller.
        camera.setDisplayOrientation(current);
        return current;
    }

}
