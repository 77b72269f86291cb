/*
 * Opens the back camera in its constructor and keeps the preview in step with the surface.
 * openCamera starts the preview only after surfaceCreated has flagged the surface, and
 * surfaceCreated starts it for a camera opened earlier. Switching releases the old camera before
 * opening the new one, and each open resets the tracked light state to off.
 */
package uvz.boomerang.looper.video.maker.lib.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import app.camera.CameraUtils;

/**
 * Holds the open camera and shows its preview. The back camera is opened when the view is
 * created, so the recorder can take it before the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private int currentCameraId = -1;
    // 0 back, 1 front
    private int cameraState = 0;
    // 0 off, 1 on
    private int lightState = 0;
    /**
     * Set and cleared by the surface callbacks, so that openCamera knows whether a preview can
     * start yet.
     */
    private boolean surfaceReady = false;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        openCamera(CameraUtils.findBackCamera(), 0);
    }

    private void openCamera(int cameraId, int state) {
        mCamera = CameraUtils.openCamera(cameraId);
        currentCameraId = cameraId;
        cameraState = state;
        // A freshly opened camera has its flash off, so the tracked state resets to match it.
        lightState = 0;
        // The display orientation depends on the activity's screen rotation, so it is set only
        // when the view sits in an Activity and a camera is open.
        if (mCamera != null && getContext() instanceof Activity) {
            CameraUtils.setDisplayOrientation((Activity) getContext(), cameraId, mCamera);
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Setting the field to null makes startPreview, toggleLight and surfaceDestroyed skip
            // a released camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    public int getCameraState() {
        return cameraState;
    }

    public int getLightState() {
        return lightState;
    }

    public void switchToFrontCamera() {
        switchTo(CameraUtils.findFrontCamera(), 1);
    }

    public void switchToBackCamera() {
        switchTo(CameraUtils.findBackCamera(), 0);
    }

    // releases the current camera and opens the given one, where the device has it
    private void switchTo(int cameraId, int state) {
        // A negative id means the device has no camera facing that way, so the current camera
        // stays open.
        if (cameraId < 0) {
            return;
        }
        releaseCamera();
        openCamera(cameraId, state);
    }

    // turns the torch on or off where the camera has one
    public void toggleLight() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // When there is no torch mode, lightState is left unchanged.
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        lightState = lightState == 0 ? 1 : 0;
        parameters.setFlashMode(lightState == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open so the next surfaceCreated can show it
        // again.
        surfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
