/*
 * Lets the user pick a range of a video, then runs a chain of ffmpeg commands that turn it into a
 * clip playing forward then backward, plus a 4x faster copy, and opens VideoEditingActivity.
 * onTrimRangeSelected cuts the range into vid_normal.mp4 and starts a ProcessTask. Each task runs
 * whatever command is in the shared ffmpegArgs field and, on a zero exit, calls runNextStep, which
 * reads step to build and launch the next command (reverse, concat, speed) until step 3 copies the
 * results and opens the editor. onCreate starts loading the ffmpeg binary and copies the silent
 * audio asset, both of which the trim command needs. An interstitial ad is loaded on create and
 * shown when the editor opens.
 */
package uvz.boomerang.looper.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.Util;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import listener.TrimListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import util.AppPaths;
import util.PrefsManager;
import uvz.boomerang.looper.video.maker.MyApplication;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.adClass.AdHelper;
import uvz.boomerang.looper.video.maker.adClass.LauncherActivity;
import uvz.boomerang.looper.video.maker.videotrim.view.K4LVideoTrimmerNew;

public class VideoTrimmerActivity extends BaseActivity implements TrimListener {
    /**
     * Trimmer view; onCreate gives it the total duration and the source URI and registers this
     * activity as its TrimListener, so range, cancel and skip events arrive here.
     */
    public K4LVideoTrimmerNew videoTrimmer;
    /**
     * Command line for the next ProcessTask: set right before each execute() and read in
     * doInBackground, so it must not be replaced while a task is still running.
     */
    String[] ffmpegArgs;
    /**
     * Source length in milliseconds from METADATA_KEY_DURATION; stays 0 if the metadata read
     * fails.
     */
    private int duration;
    private String videoPath;
    private FirebaseAnalytics analytics;
    /**
     * Selected range bounds in milliseconds as passed to onTrimRangeSelected; they are divided by
     * 1000 for the ffmpeg seconds arguments.
     */
    private float startTime;
    private float endTime;
    /**
     * First an estimate from the selected range, then replaced in step 0 by the measured length of
     * vid_normal.mp4 in milliseconds.
     */
    private long trimDuration;
    /**
     * True from the start of a trim until step 3 has copied the results.
     */
    private boolean busy = false;
    private FFmpeg ffmpeg;
    private File workDir;
    private PrefsManager prefs;

    /**
     * Output paths of the stages inside workDir (trim, reverse, forward-plus-reverse, sped-up);
     * each stage deletes its old output before ffmpeg writes a new one.
     */
    private String normalPath;
    private String reversePath;
    private String forwardPath;
    String speedPath;
    /**
     * Index of the stage runNextStep starts next; reset to 0 by every new trim.
     */
    private int step = 0;
    boolean speedApplied = false;
    /**
     * Decides whether ProcessTask shows its progress dialog; onTrimRangeSelected sets it before
     * the first stage.
     */
    boolean showProgress = false;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        analytics = FirebaseAnalytics.getInstance(this);

        // initAds must run first: loadInterstitialAd does nothing while interstitialAd is null.
        initAds(this);
        loadInterstitialAd();


        prefs = new PrefsManager(this);

        // The source path comes only from the VideoPath extra; without it videoPath stays null.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }


        videoTrimmer = findViewById(R.id.videotrimmer);

        MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
        try {
            myRetriever.setDataSource(videoPath);
            // The metadata is a millisecond string, e.g. "12500" for a 12.5 s clip; a missing or
            // non-numeric value throws, is only logged, and leaves duration at 0.
            duration = Integer.parseInt(myRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            myRetriever.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(10);
            videoTrimmer.setTotalDuration(duration);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoUri(Uri.parse(videoPath), getApplicationContext());
            videoTrimmer.setVideoInformationVisibility(true);
        }

        // Working directory for every intermediate and result file of the pipeline; created here
        // so the first ffmpeg output has a place to go.
        workDir = new File(MyApplication.getExternalDir().getPath());
        if(!workDir.exists()) workDir.mkdirs();

        // Both are started here because every trim needs the ffmpeg binary from
        // FileUtils.getFFmpeg and muteAudio1.m4a as its second input.
        setupFfmpeg();
        copyMuteAudio();

        // Resets the editor settings kept in preferences each time this screen is created, so
        // values stored by an earlier edit are replaced.
        prefs.put("forwardspeed", 60);
        prefs.put("reversespeed", 60);
        prefs.put("fspeed", 1.5f);
        prefs.put("rspeed", 1.5f);
        prefs.put("trimstartposition", "00:00:00");
        prefs.put("isradioselectedid", 3);
        prefs.put("istrimactive", false);
        prefs.put("isaudioselected", false);
        prefs.put("selectedaudiopath", "");

    }

    // Runs the next ffmpeg stage after the previous one has finished
    public void runNextStep() {
        Log.d("Trimmer", "onSuccess: "+step);
        // Each case sets step to the following index before launching ffmpeg, so the next
        // successful onPostExecute lands in the next case; a failed stage does not call back here,
        // so the chain stops until a new trim resets step to 0.
        switch(step) {
            case 0:
                // reverse the trimmed clip
                step = 1;

                reversePath = workDir.getPath() + "/vid_reverse.mp4";
                File file = new File(reversePath);
                if (file.exists()) file.delete();

                try {
                    // A copy of the trimmed clip is kept as temp_vid_normal.mp4; a failed copy is
                    // only logged and the reverse still runs.
                    File from = new File(normalPath);
                    File to = new File(workDir.getPath() + "/temp_vid_normal.mp4");
                    BaseActivity.copyRecursively(from, to);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // trimDuration becomes the real length of the trimmed file, which can differ from
                // the range estimate because that estimate drops fractional seconds.
                MediaMetadataRetriever metaExtract = new MediaMetadataRetriever();
                metaExtract.setDataSource(getApplicationContext(), Uri.fromFile(new File(normalPath)));
                trimDuration = Long.parseLong(metaExtract.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    metaExtract.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // -vf only filters the video stream, so the frames play backward while the audio
                // track is not reversed.
                ffmpegArgs = new String[]{FileUtils.getFFmpeg(this), "-i", normalPath, "-vf", "reverse", reversePath};

                Log.i("Encoder", "video1: " + Arrays.toString(ffmpegArgs));

                new ProcessTask().execute();
                break;
            case 1:
                // join the forward and reversed clips
                step = 2;

                // The list names normalPath then reversePath, so the joined clip plays forward
                // then backward, e.g. a 6 s trim gives about 12 s.
                forwardPath = workDir.getPath() + "/vid_forrev.mp4";

                File file1 = new File(forwardPath);
                if (file1.exists()) file1.delete();

                // If the list file cannot be created or written, this returns "/", and ffmpeg then
                // receives "/" as its concat input and fails.
                String listFile = writeConcatList(new String[]{normalPath, reversePath});

                // -safe 0 lets the list hold absolute paths, and -c copy joins the streams without
                // re-encoding.
                ffmpegArgs = new String[]{FileUtils.getFFmpeg(this), "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", forwardPath};

                Log.d("Encoder", "video: " + Arrays.toString(ffmpegArgs));
                new ProcessTask().execute();

                break;
            case 2:
                // speedApplied marks that the speed stage has been started.
                step = 3;

                speedApplied = true;

                speedPath = workDir.getPath() + "/vid_speed.mp4";

                File file2 = new File(speedPath);
                if (file2.exists()) file2.delete();

                // The joined clip is sped up 4x, so a 12 s vid_forrev.mp4 gives about 3 s; output
                // is 25 fps at a 5000k video bitrate, with stereo 22050 Hz audio at 48000 audio
                // bitrate.
                ffmpegArgs = new String[]{
                        FileUtils.getFFmpeg(this),
                        "-y", "-i", forwardPath,
                        "-strict", "experimental",
                        "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",  // 4x speed: video via setpts, audio via two chained atempo filters
                        "-map", "[v]",
                        "-map", "[a]",
                        "-r", "25",
                        "-b:v", "5000k",
                        "-minrate", "5000k",
                        "-maxrate", "5000k",
                        "-vcodec", "mpeg4",
                        "-ab", "48000",
                        "-ac", "2",
                        "-ar", "22050",
                        "-c:v", "libx264",
                        "-preset", "superfast",
                        speedPath};

                Log.i("Encoder", "speed: " + Arrays.toString(ffmpegArgs));
                new ProcessTask().execute();
                break;

            case 3:
                // keep copies of the results and open the editor
                try {
                    // Copies of the joined and sped-up clips are kept under temp_ names; failures
                    // are only logged and the editor still opens.
                    File from = new File(forwardPath);
                    File to = new File(workDir.getPath() + "/temp_vid_forrev.mp4");
                    BaseActivity.copyRecursively(from, to);

                    File from1 = new File(speedPath);
                    File to1 = new File(workDir.getPath() + "/temp_vid_speed.mp4");
                    BaseActivity.copyRecursively(from1, to1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the editor opens, ending the run that onTrimRangeSelected
                // started.
                busy = false;
                openEditor();
                break;
        }
    }

    /**
     * Starts VideoEditingActivity with no extras, then shows the interstitial only if one has
     * finished loading; this activity is not finished, so it stays in the back stack.
     */
    private void openEditor() {
        Intent intent = new Intent(this, VideoEditingActivity.class);
        startActivity(intent);
        showInterstitialAd();
    }

    @Override
    public void onTrimRangeSelected(float startValue, float endValue, boolean isVideoPlaying) {
        this.startTime = startValue;
        this.endTime = endValue;
        long oldDuration = this.trimDuration;
        // Estimate in whole seconds: start 1500 and end 7800 give 7.8 - 1.5 = 6.3, the cast
        // truncates that to 6, so 6000 ms.
        this.trimDuration = TimeUnit.SECONDS.toMillis((long)(this.endTime / 1000.0f - this.startTime / 1000.0f));

        // Makes sure the folder at AppPaths.folderPath exists; the stages themselves write into
        // workDir.
        File dirObject = new File(AppPaths.folderPath);
        if (!dirObject.exists()) {
            dirObject.mkdirs();
        }

        normalPath = workDir.getPath() + "/vid_normal.mp4";

        File file = new File(normalPath);
        if (file.exists()) file.delete();
        showProgress = true;
        // every trim, also one after returning from the editor, runs all the stages again
        step = 0;


        File muteFilePath = new File(MyApplication.getExternalDir(), "muteAudio1.m4a");

        // Range length in seconds as float text: start 1500 and end 7800 give trimSeconds "6.3".
        String trimSeconds = "" + ((endTime - startTime) / 1000);

        // startT (1.5 in that example) feeds -ss, which sits before -i so ffmpeg seeks the first
        // input before decoding; -t then limits output to the range length, and scale=480:-2 sets
        // width 480 with an even height that keeps the aspect ratio.
        float startT = (startTime / 1000);

        // cut the selected range, silence the audio and scale down
        ffmpegArgs = new String[]{
                FileUtils.getFFmpeg(VideoTrimmerActivity.this),
                "-ss", "" + startT,

                "-y", "-i",
                videoPath,
                "-i", muteFilePath.getPath(),
                "-t", trimSeconds,
                "-strict",
                "experimental",
                "-af",
                "volume=0.0",
                "-filter:v",
                "scale=480:-2",
                "-c:v",
                "libx264",
                "-preset",
                "ultrafast",
                normalPath
        };
        Log.d("Trimmer", "video: " + Arrays.toString(ffmpegArgs));
        // When this trim ends with exit code 0, onPostExecute calls runNextStep with step 0, which
        // starts the reverse stage.
        new ProcessTask().execute();
        onProcessingStarted();
    }

    // marks the pipeline busy until case 3 of runNextStep
    private void onProcessingStarted() {
        busy = true;
    }

    @Override
    public void onTrimEvent() {

    }

    @Override
    public void onTrimCancelled() {
        // Cancelling leaves the screen as the back key would, without running ffmpeg.
        onBackPressed();
    }

    @Override
    public void onTrimSkipped() {
        // Skipping hands the untrimmed source path to the editor and finishes this screen, so no
        // ffmpeg stage runs.
        Intent intent = new Intent(this, VideoEditingActivity.class);
        intent.putExtra("VideoPath", videoPath);
        startActivity(intent);
        finish();
    }

    /**
     * Runs one ffmpeg command off the UI thread: doInBackground runs the current ffmpegArgs and
     * waits for the process, and onPostExecute decides whether the chain goes on.
     */
    public class ProcessTask extends AsyncTask<Void, Void, Void> {

        /**
         * The ffmpeg process of this run; null if pb.start() threw.
         */
        Process process;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, where runOnUiThread runs the Runnable at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progressDialog stays null when showProgress is false, and onPostExecute then
                    // has no dialog to dismiss.
                    if (showProgress) {
                        // Non-cancelable dialog with a native ad inside, shown for the length of
                        // this stage.
                        progressDialog = new Dialog(VideoTrimmerActivity.this);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_processing_dialog);
                        progressDialog.setCancelable(false);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        FrameLayout fbContainer = progressDialog.findViewById(R.id.fb_native);
                        AdHelper.loadNativeAd(VideoTrimmerActivity.this, fbContainer);
                        progressDialog.show();
                    }
                }
            });

        }

        protected Void doInBackground(Void... call) {
            ArrayList<String> parts = new ArrayList<String>();
            try {
                // Each array element becomes one process argument with no shell parsing, so paths
                // with spaces need no quoting.
                for (String arg : ffmpegArgs) {
                    parts.add(arg);
                }

                ProcessBuilder pb = new ProcessBuilder(parts);

                process = pb.start();

                // The loop ends only when Util.isProcessCompleted(process) returns true. Until
                // then, stderr is drained so that ffmpeg does not block writing to a full pipe.
                while (true) {

                    if (!Util.isProcessCompleted(process)) {

                        BufferedReader buf_in = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                        // As long as there is another line, continue
                        while (buf_in.readLine() != null) {

                            // Each pass consumes two lines, the one in the loop condition and this
                            // one; both are discarded.
                            buf_in.readLine();

                        }
                    } else {
                        break;
                    }

                }

            } catch (IOException ex) {
                // A failed start leaves process null, which onPostExecute reports as failure.
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Util.destroyProcess(process);
            // A stage whose ffmpeg did not start or failed ends the pipeline; else runNextStep
            // starts the next stage, whose dialog shows before this one is dismissed.
            if (process == null || process.exitValue() != 0) {
                Toast.makeText(VideoTrimmerActivity.this, "Video could not be processed", Toast.LENGTH_SHORT).show();
            } else {
                runNextStep();
            }
            if (progressDialog != null) {

                progressDialog.dismiss();
            }

        }
    }

    @SuppressLint("WrongConstant")
    private void setupFfmpeg() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("TAG", "EXception not supported :" + e);
        }
    }

    @SuppressLint("ResourceType")
    private void showUnsupportedDialog() {
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoTrimmerActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    // Writes an ffmpeg concat list file and returns its path, or "/" on failure
    private static String writeConcatList(String[] inputs) {
        // Temp file in the default temporary directory; each input becomes a line such as file
        // '.../vid_normal.mp4', in the given order, which is the order ffmpeg joins them.
        File listFile = null;
        try {
            listFile = File.createTempFile("ffmpeg-list", ".txt");

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

            try {
                for (String file : inputs) {
                    writer.write("file '" + file + "'\n");
                    Log.d("concat", "Writing to list file: file '" + file + "'");
                }
                writer.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                writer.close();
                return "/";
            } catch (Throwable ex) {
            }
            Log.d("concat", "Wrote list file to " + listFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        }
        return listFile.getAbsolutePath();
    }

    public void copyMuteAudio() {

        // Copied only when missing, so later starts reuse the file; it is the second input of
        // every trim command.
        if (!new File(MyApplication.getExternalDir(), "muteAudio1.m4a").exists()) {
            try {
                InputStream myInput = getAssets().open("audio/muteAudio1.m4a");
                try {
                    // try-with-resources closes the output stream before the input is closed
                    // below.
                    try (FileOutputStream myOutput = new FileOutputStream(new File(MyApplication.getExternalDir(), "muteAudio1.m4a"))) {
                        copyStream(myInput, myOutput);
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // a partial copy would be taken for the whole file on the next start
                    new File(MyApplication.getExternalDir(), "muteAudio1.m4a").delete();
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Throwable ex) {
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the count read, so the
        // last chunk is not padded.
        byte[] buf = new byte[1024];
        while (true) {
            int read = inputStream.read(buf);
            if (read == -1) {
                return;
            }
            outputStream.write(buf, 0, read);
        }
    }

    private void initAds(Context context) {
        interstitialAd = new InterstitialAd(context);
        // The unit id is read from the static LauncherActivity.adConfig, which has to be set
        // before this screen starts.
        interstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so that a later showInterstitialAd finds an ad ready.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                // Logs each completed load to analytics with the unit id, pairing with the
                // AdMobInterLoading event logged when the load is requested.
                Bundle loadAd = new Bundle();
                loadAd.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
                analytics.logEvent("AdMobInterLoaded", loadAd);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void loadInterstitialAd() {
        // A load is requested only when interstitialAd.isLoaded() is false, and each request is
        // logged to analytics first.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle loadAd = new Bundle();
            loadAd.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterLoading", loadAd);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        // The ad is shown only when interstitialAd.isLoaded() is true; otherwise the editor opens
        // with no ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            Bundle loadAd = new Bundle();
            loadAd.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterShow", loadAd);
            interstitialAd.show();
        }
    }
}
