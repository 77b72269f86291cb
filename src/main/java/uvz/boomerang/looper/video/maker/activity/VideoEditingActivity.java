/*
 * Plays a looping preview of a speed clip kept in the app's external directory. On save it builds
 * an ffmpeg concat command that joins that clip with a temp clip, used twice, into a timestamped
 * mp4 in a public folder, and records the path in StorageConfig.lastOutputPath for the share
 * screen. SaveVideoTask runs the command off the main thread, waits, and on exit code 0 hands off
 * to showLoadingDialog. After a further delay that method shows a progress dialog and loads an
 * interstitial. The dismissed and error callbacks of that ad both open VideoShareActivity. onClick
 * must fill saveCommand before the task reads it.
 */
package uvz.boomerang.looper.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.loader.ColorProgressBuilder;
import app.loader.LoaderDialog;
import app.loader.ProgressStyles;

import storage.StorageConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import uvz.boomerang.looper.video.maker.MyApplication;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.adClass.LauncherActivity;

public class VideoEditingActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    Button saveButton;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    VideoView videoView;
    LinearLayout changeVideoLayout, videoSpeedLayout;

    /**
     * Full ffmpeg argv, binary path first. It is written by onClick and read by
     * SaveVideoTask.doInBackground, so it must be set before the task is executed.
     */
    String[] saveCommand;
    private File outputDir;

    /**
     * speedVideoPath and tempVideoPath are fixed names under outputDir. currentVideoPath is only
     * what the preview plays.
     */
    String currentVideoPath, speedVideoPath, tempVideoPath;
    LoaderDialog loadingDialog;
    int speedLevel, radioPosition;

    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    private FirebaseAnalytics analytics;


    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the layout is inflated, so the window starts without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editing);

        // ***ADD INTRESTIAL ***

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading Please Wait....");

analytics = FirebaseAnalytics.getInstance(this);

        //banner
        MyApplication.loadBanner(this, findViewById(R.id.fbBanner));
        loadingDialog = new LoaderDialog(this);

        prefs = getSharedPreferences("boomrang", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        videoView = findViewById(R.id.vv);
        changeVideoLayout = findViewById(R.id.change_video);
        changeVideoLayout.setOnClickListener(this);
        videoSpeedLayout = findViewById(R.id.video_speed);
        videoSpeedLayout.setOnClickListener(this);

        backButton = findViewById(R.id.btnBaack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        // The directory is created if missing so the fixed clip paths below resolve to a real
        // folder; the clips themselves are not created here.
        outputDir = new File(MyApplication.getExternalDir().getPath());
        if (!outputDir.exists()) outputDir.mkdirs();

        // Falls back to 2 when no value has been stored under this key.
        radioPosition = prefs.getInt("radio_position", 2);

        speedLevel = 3;
        speedVideoPath = outputDir.getPath() + "/vid_speed.mp4";
        tempVideoPath = outputDir.getPath() + "/temp_vid_speed.mp4";
        // The preview plays the speed clip; the temp clip is used only in the save command.
        currentVideoPath = speedVideoPath;
        videoView.setVideoPath(currentVideoPath);
        videoView.start();

        // Looping can only be set on the MediaPlayer once it is prepared; without this the preview
        // stops at its end.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The dialog stays up until one of the interstitial listener callbacks dismisses it.
     */
    public void showProgressAndLoadAd() {
        progressDialog.show();
        loadInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {

        // Only the save button's id triggers work; the other views registered with this listener
        // do nothing here.
        if (v.getId() == R.id.btnSave) {
            File external = Environment.getExternalStorageDirectory();

            String folderPath = external.getAbsolutePath() + "/" + StorageConfig.folderName;
            File folder = new File(folderPath);
            folder.mkdirs();

            // With second precision, two saves within the same second get the same name, and the
            // delete below clears the earlier file.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String mFileName = timestamp + ".mp4";
            String outputPath = external.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + mFileName;
            // VideoShareActivity reads this static value to find the file it shows and shares.
            StorageConfig.lastOutputPath = outputPath;

            File file = new File(outputPath);
            // Removed first because the command has no -y flag, and ffmpeg otherwise asks before
            // overwriting an existing output.
            if (file.exists()) file.delete();

            String ffmpegBinary = FileUtils.getFFmpeg(this);

            // -safe 0 lets the concat list hold absolute paths, and -c copy joins streams without
            // re-encoding, so all clips need matching codecs and parameters. The list order speed,
            // temp, temp yields the speed clip followed by the temp clip twice. If writeListFile
            // returns "/", ffmpeg gets that as its input list and exits non-zero.
            saveCommand = new String[]{
                    ffmpegBinary, "-f", "concat", "-safe", "0", "-i", (writeListFile(new String[]{speedVideoPath, tempVideoPath, tempVideoPath})), "-c", "copy", outputPath
            };

            // Runs in the background so onClick returns at once; the result is handled in
            // finishSaving.
            SaveVideoTask saveVideoTask = new SaveVideoTask();
            saveVideoTask.execute();
        }
    }

    /**
     * Writes one "file '<path>'" line per entry into a new temp file and returns its absolute
     * path; three entries give three lines. Paths must not contain a single quote, since each is
     * wrapped in quotes unescaped. If the temp file cannot be created or written, "/" is returned
     * instead of a list path.
     */
    private static String writeListFile(String[] files) {
        try {
            // input list for ffmpeg's concat demuxer

            File listFile = File.createTempFile("ffmpeg-list", ".txt");
            // Uses the platform default charset for the list file.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));
            try {
                for (String file : files) {
                    writer.write("file '" + file + "'\n");
                }
                // Closing here flushes the lines before ffmpeg reads the file. A write error closes
                // it and returns "/" instead of a partly written list.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                writer.close();
                return "/";
            } catch (Throwable e) {
            }
            return listFile.getAbsolutePath();
        } catch (IOException e) {
            // Reached when the temp file cannot be created; the method then falls through to
            // return "/".
            e.printStackTrace();
        }
        return "/";
    }

    /**
     * Runs saveCommand as a child process. After it ends, waits a fixed 6000 ms before tearing the
     * process down and moving on to the ad step, or, when ffmpeg did not start or failed, to a
     * message.
     */
    public class SaveVideoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Separate from the activity's ProgressDialog of the same name; inside this class the name
         * refers to this field.
         */
        Dialog progressDialog;
        /**
         * Stays null when start() throws, which finishSaving treats as a failure.
         */
        Process process;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this at once and
            // the dialog is shown before doInBackground begins.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new Dialog(VideoEditingActivity.this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_processing_dialog1);
                    // Not cancelable, so the user cannot dismiss it while ffmpeg is running.
                    progressDialog.setCancelable(false);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView text = progressDialog.findViewById(R.id.process_text);
                    text.setText("Saving Video...");
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                this.process = new ProcessBuilder().command(saveCommand).start();
                // Polls until the process exits. Stderr is read and its lines are discarded so
                // ffmpeg does not stall on a full pipe buffer.
                while (!MyApplication.isProcessExited(this.process)) {
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
                    while (errorReader.readLine() != null) errorReader.readLine();
                }
            } catch (IOException e) {
                // A failed start leaves process null, and the task still completes normally.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishSaving(aVoid);
        }

        protected void finishSaving(Void result) {
            super.onPostExecute(result);
            // The Handler is created on the main thread because onPostExecute runs there, so the
            // Runnable can touch the dialogs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.destroyProcess(SaveVideoTask.this.process);
                    progressDialog.dismiss();
                    // A process that never started, or any non-zero exit code, ends the flow with
                    // a toast and skips the ad and share step.
                    if (SaveVideoTask.this.process == null || SaveVideoTask.this.process.exitValue() != 0) {
                        Toast.makeText(VideoEditingActivity.this, "Video could not be saved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showLoadingDialog();
                }
            }, 6000);
        }
    }

    public void showLoadingDialog() {
        ColorProgressBuilder colorProgressBuilder = new ColorProgressBuilder(this);
        // Three colors for the arc animation, applied in this order.
        colorProgressBuilder.setColors(new int[]{Color.parseColor("#2B898A"), Color.parseColor("#F49232"), Color.parseColor("#373D4A")});
        colorProgressBuilder.setStyle(ProgressStyles.ArcStyle.COMPLETE_ARC);
        colorProgressBuilder.setMessage("Please wait...");

        loadingDialog.setStyle(colorProgressBuilder);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.show();
        // The wait before the ad request depends on connectivity: 1000 ms when there is no active
        // network, 6000 ms when there is one.
        if (!isNetworkAvailable()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressAndLoadAd();

                }
            }, 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressAndLoadAd();

                }
            }, 6000);
        }
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void loadInterstitialAd() {
        // A new ad object is built on every call, using the placement id from
        // LauncherActivity.adConfig.
        interstitialAd = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Inside the listener, progressDialog is the activity's ProgressDialog, not
                // SaveVideoTask's Dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(new Intent(VideoEditingActivity.this, VideoShareActivity.class));

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(new Intent(VideoEditingActivity.this, VideoShareActivity.class));
                Bundle params = new Bundle();
                params.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
                analytics.logEvent("FbInterError", params);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The ad is shown as soon as it loads; the share screen opens later, from
                // onInterstitialDismissed.
                interstitialAd.show();
                Bundle params = new Bundle();
                params.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
                analytics.logEvent("FbInterLoaded", params);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });

        // The load is asynchronous, so FbInterLoading is logged at request time, before any
        // listener callback.
        interstitialAd.loadAd();
        Bundle params = new Bundle();
        params.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
        analytics.logEvent("FbInterLoading", params);
    }


}
