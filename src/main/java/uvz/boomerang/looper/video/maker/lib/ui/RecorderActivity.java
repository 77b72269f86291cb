/*
 * Records a short clip from the camera preview or lets the user pick a video from the gallery,
 * then passes the file path to VideoTrimmerActivity. onCreate first checks that a camera can be
 * opened, then wires the buttons to inner listener classes that call startRecording and
 * stopRecording; the progress bar's finish callback and a 5-second countdown drive the same two
 * methods. prepareRecorder unlocks the preview's camera for a fresh MediaRecorder, and
 * releaseRecorder locks it again, so the two must stay paired. The isRecording flag,
 * mediaRecorder, camera and outputFilePath are shared by these methods and the listeners. An
 * interstitial ad is requested on create, requested again after it closes, and shown when the
 * trimmer opens for a picked video.
 */
package uvz.boomerang.looper.video.maker.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

import app.camera.CameraUtils;
import app.storage.MediaFiles;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.activity.VideoTrimmerActivity;
import uvz.boomerang.looper.video.maker.adClass.LauncherActivity;
import uvz.boomerang.looper.video.maker.lib.view.CameraPreview;
import uvz.boomerang.looper.video.maker.lib.view.RecordProgressBar;

public class RecorderActivity extends AppCompatActivity {
    /**
     * Bounds a take in two places: the progress bar runs for this many seconds, and the recorder's
     * max duration is this value times 1000 (10 gives 10000 ms).
     */
    private static int maxDurationSeconds = 10;

    /**
     * Taken from the preview in prepareRecorder; releaseRecorder relocks it and releaseCamera
     * releases it.
     */
    private Camera camera;

    private MediaRecorder mediaRecorder;

    private RecordProgressBar recordProgressBar;
    private CameraPreview cameraPreview;

    private ImageView flashButton;
    private ImageView pickButton;
    private ImageView timerButton;

    private InterstitialAd interstitialAd;
    private TextView countdownText;
    private ImageView cameraSwitchButton;
    private ImageView cancelButton;
    private ImageView recordButton;
    private FirebaseAnalytics analytics;

    /**
     * Path of a video chosen in the gallery, handed to the trimmer by openTrimmer.
     */
    private String videoPath;

    /**
     * File the recorder writes to, set on each prepareRecorder and handed to the trimmer when
     * recording stops.
     */
    private String outputFilePath;
    private boolean pendingStart = false;
    /**
     * Set only after mediaRecorder.start returns, so a throwing start leaves it false.
     */
    private boolean isRecording = false;
    // the timer's countdown while it runs, else null
    private CountDownTimer countdownTimer;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Both failure branches finish before setContentView, so every view field stays null;
        // onDestroy still runs, which is why releaseCamera checks cameraPreview.
        if (!CameraUtils.hasCamera(this)) {
            // cannot find the camera
            Toast.makeText(this, "Can not find the camera, exit after 3 seconds!", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else if (!isCameraAvailable()) {
            //fail to get the camera
            Toast.makeText(this, "Application permissions failed, please go to the settings to modify permissions！", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            setContentView(R.layout.activity_recorder);

            //initialize Firebase Analytics
            analytics = FirebaseAnalytics.getInstance(this);

            //load Admob InterstitialAd
            loadInterstitialAd(this);
            requestInterstitialAd();

            cameraPreview = findViewById(R.id.camera_preview);

            //set record progress bar
            recordProgressBar = findViewById(R.id.record_pb);
            recordButton = findViewById(R.id.button_start);
            cameraSwitchButton = findViewById(R.id.change_camera);
            flashButton = findViewById(R.id.open_light);

            cancelButton = findViewById(R.id.cancel_btn);
            timerButton = findViewById(R.id.btnTimer);
            pickButton = findViewById(R.id.imgVideoPicker);

            countdownText = findViewById(R.id.txtTimeDuration);

            //set onclick listeners
            recordProgressBar.setRunningTime(maxDurationSeconds);
            // The bar's finish fires after maxDurationSeconds and stops the recording.
            recordProgressBar.setOnFinishListener(new RecordFinishListener());
            flashButton.setOnClickListener(new FlashClickListener());
            cameraSwitchButton.setOnClickListener(new CameraSwitchClickListener());
            cancelButton.setOnClickListener(new CancelClickListener());
            recordButton.setOnClickListener(new RecordToggleClickListener());
            timerButton.setOnClickListener(new TimerClickListener());
            pickButton.setOnClickListener(new GalleryPickClickListener());

        }
    }

    //open the video trimmer
    private void openTrimmer() {
        // Unlike stopRecording, this path keeps the activity alive after starting the trimmer.
        Intent intent = new Intent(this, VideoTrimmerActivity.class);
        intent.putExtra("VideoPath", videoPath);
        startActivity(intent);
        showInterstitialAd();
    }

    //set up interstitialAd
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        // Relies on the static LauncherActivity.adConfig having been filled before this screen
        // opens.
        interstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Asks for the next ad right away so a later showInterstitialAd finds one loaded.
                requestInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                // Concatenating with "" turns the id into a String, and a null id into "null".
                params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
                analytics.logEvent("AdMobInterLoaded", params);
            }
        });
    }

    //request interstitialAd if none is loaded
    private void requestInterstitialAd() {
        // Skips the request when an ad is already loaded.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterLoading", params);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    //show interstitialAd
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterShow", params);
            interstitialAd.show();
        }
    }

    //Invoked when an activity you launched through startActivityForResult exits, giving you the requestCode you started it with, the resultCode it returned, and any additional data from it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including backing out of the gallery picker, closes this screen;
        // request code 1 matches the one used by GalleryPickClickListener.
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else if (requestCode == 1) {
            videoPath = getVideoPath(data.getData());
            if (videoPath != null) {
                File file = new File(videoPath);
                // When the path is null or the file is missing, nothing happens and the recorder
                // screen stays open.
                if (file.exists()) {
                    openTrimmer();
                }
            }
        }
    }

    public String getVideoPath(Uri uri) {
        // Reads the "_data" column, which holds the file path for video rows as well; managedQuery
        // ties the cursor to this activity's lifecycle. Returns the first row's path.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The boolean result is ignored; with no row, reading from the unpositioned cursor throws.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @SuppressLint("WrongConstant")
    public void startRecording() {
        if (this.isRecording) {
            Toast.makeText(this, "Recording ...", Toast.LENGTH_SHORT).show();
        } else if (prepareRecorder()) {
            // The recorder now holds the unlocked camera, so switching cameras stays disabled
            // until stopRecording.
            cameraSwitchButton.setEnabled(false);
            recordProgressBar.setVisibility(View.VISIBLE);
            recordProgressBar.startProgress();
            recordButton.setImageResource(R.drawable.ic_recording_video);
            // start is valid only after prepare succeeded inside prepareRecorder.
            mediaRecorder.start();
            this.isRecording = true;
        } else {
            releaseRecorder();
        }
    }

    @SuppressLint("WrongConstant")
    public void stopRecording() {

        // Does nothing when idle, which lets onDestroy call it unconditionally.
        if (this.isRecording) {
            // Any exception from stop is dropped and the flow still opens the trimmer with
            // outputFilePath; MediaRecorder.stop throws when no valid data was captured.
            try {
                cameraSwitchButton.setEnabled(true);
                recordProgressBar.setVisibility(View.GONE);
                recordProgressBar.stopProgress();

                recordButton.setImageResource(R.drawable.ic_record_video);
                // The error listener and preview surface are detached before stop.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
            } catch (Exception e) {
            }
            releaseRecorder();

            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            intent.putExtra("VideoPath", outputFilePath);
            startActivity(intent);
            finish();

            // Cleared here because finish does not destroy at once; onDestroy runs later and must
            // find isRecording false.
            this.isRecording = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from starting a recording after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Order matters: stop any take, release the recorder (which relocks the camera), then
        // release the camera itself.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        finish();
    }

    //prepare to record, if success return true, otherwise false
    @SuppressLint("WrongConstant")
    private boolean prepareRecorder() {
        if (!MediaFiles.isSdCardMounted()) {
            Toast.makeText(this, "SD card is not available！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A null result means no output file could be made, reported below.
        File videoFile = MediaFiles.createMediaFile(2);

        if (videoFile == null) {
            Toast.makeText(this, "Failed to create storage file！", Toast.LENGTH_SHORT).show();
            return false;
        }

        outputFilePath = videoFile.toString();
        // A new recorder per take; releaseRecorder discards it afterwards.
        mediaRecorder = new MediaRecorder();

        camera = cameraPreview.getmCamera();
        // The camera must be unlocked before setCamera so MediaRecorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // Sources have to be set before setProfile, as MediaRecorder requires this order.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Uses the first profile the current camera supports, in the order 720P, HIGH, QVGA, 480P;
        // a camera lacking 720P but having HIGH gets HIGH. If none match, no profile is set.
        if (CamcorderProfile.hasProfile(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_720P)) {
            mediaRecorder.setProfile(
                    CamcorderProfile.get(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_720P));
        } else if (CamcorderProfile.hasProfile(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_HIGH)) {
            mediaRecorder.setProfile(
                    CamcorderProfile.get(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_HIGH));
        } else if (CamcorderProfile.hasProfile(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_QVGA)) {
            mediaRecorder.setProfile(
                    CamcorderProfile.get(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_QVGA));
        } else if (CamcorderProfile.hasProfile(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_480P)) {
            mediaRecorder.setProfile(
                    CamcorderProfile.get(cameraPreview.getCurrentCameraId(), CamcorderProfile.QUALITY_480P));
        }


        // 2*1024*1024 is 2,097,152 bits per second, set after setProfile so it replaces the
        // profile's bit rate.
        mediaRecorder.setVideoEncodingBitRate(2*1024*1024);
        mediaRecorder.setOutputFile(outputFilePath);
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        // With 10 seconds this is 10000 ms, the same span the progress bar runs before its finish
        // listener calls stopRecording.
        mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);

        // State 0 is the back camera, as CameraSwitchClickListener switches to the front one from
        // state 0; the back camera gets a 90 degree hint and the front one 270.
        if (cameraPreview.getCameraState() == 0) {
            mediaRecorder.setOrientationHint(90);
        } else {
            mediaRecorder.setOrientationHint(270);
        }

        // On a prepare failure the recorder is released and the camera relocked before returning
        // false.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseRecorder();
            return false;
        } catch (IOException e) {
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Nulling the field makes repeat calls do nothing; camera is always assigned whenever
     * mediaRecorder is non-null, since prepareRecorder sets both.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    private void releaseCamera() {
        // the preview is never created when the activity exits early in onCreate
        if (cameraPreview == null) {
            return;
        }
        // Re-read from the preview because the field is only set once recording has been prepared.
        camera = cameraPreview.getmCamera();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    /**
     * Opens the default camera and round-trips its parameters to test that it can be used, then
     * releases it so the preview can open it.
     */
    public boolean isCameraAvailable() {
        Camera mCamera;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            return false;
        }
        try {
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            mCamera.release();
            return false;
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    //Listener for flashlight open and close
    class FlashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cameraPreview.toggleLight();

            // Light state 0 shows the off icon, any other state the on icon.
            if (cameraPreview.getLightState() == 0) {
                flashButton.setImageResource(R.drawable.ic_flash_off);
            } else {
                flashButton.setImageResource(R.drawable.ic_flash_on);
            }
        }
    }

    //Listener for switching front and rear cameras
    class CameraSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // State 0 means the back camera is active, so a click moves to the front one.
            if (cameraPreview.getCameraState() == 0) {
                cameraPreview.switchToFrontCamera();
            } else {
                cameraPreview.switchToBackCamera();
            }
        }
    }

    //listener for exit
    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cleanup of the recorder and camera happens in onDestroy.
            finish();
        }
    }

    //listener for record button
    class RecordToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One button both starts and stops, chosen by isRecording.
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    //listener for timer to start record
    class TimerClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {

            // The countdown starts only when idle and no countdown runs. Integer division
            // truncates, so a tick at 4999 ms shows 4.
            if (!isRecording && countdownTimer == null) {
                countdownText.setVisibility(View.VISIBLE);
                // Counts 5000 ms in 1000 ms ticks, so about five ticks are shown before onFinish.
                countdownTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText(millisUntilFinished / 1000 + "");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field lets a later click start a new countdown.
                        countdownTimer = null;
                        countdownText.setVisibility(View.GONE);
                        // If the user started recording by hand during the countdown, its end
                        // stops that take instead.
                        if (isRecording) {
                            stopRecording();
                        } else {
                            startRecording();
                        }
                    }
                };
                countdownTimer.start();
            }
        }
    }

    //listener for gallery pick video
    class GalleryPickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The chosen item comes back to onActivityResult with request code 1.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    //listener for finish recording
    class RecordFinishListener implements RecordProgressBar.OnFinishListener {
        @Override
        public void onRecordFinished() {
            // Ends the take when the progress bar runs out, which opens the trimmer and closes
            // this screen.
            stopRecording();
        }
    }
}
