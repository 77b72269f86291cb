/*
 * Shows the video saved by the editing screen, using the path in StorageConfig.lastOutputPath. It
 * plays the video with a play/pause toggle and a minutes:seconds readout, and offers share
 * buttons. onCreate registers the file with the media scanner and probes its size with a throwaway
 * MediaPlayer to give portrait clips a weighted layout. It then starts playback and a 10 ms
 * polling loop that updateProgress and progressUpdater drive on handler; onDestroy stops that
 * loop. Each share button builds an ACTION_SEND intent with a caption and the video stream, aimed
 * either at one app package or at a chooser. Home and back both return to SplashActivity with
 * CLEAR_TOP and finish this screen.
 */
package uvz.boomerang.looper.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import storage.StorageConfig;

import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.adClass.SplashActivity;
import uvz.boomerang.looper.video.maker.adClass.AdHelper;

public class VideoShareActivity extends Activity implements View.OnClickListener {

    ImageView homeButton, playPauseButton;
    ImageView whatsappButton;
    ImageView facebookButton;
    ImageView instagramButton;
    ImageView hikeButton;
    ImageView shareButton;
    /**
     * Copied once in onCreate from the static path; every share case and the exists check read it.
     */
    String videoPath;
    RelativeLayout mainLayout, centerLayout;
    LinearLayout playLayout;
    VideoView videoView;
    TextView startTimeText, endTimeText;
    SeekBar seekBar;
    /**
     * Created on the main thread in onCreate; it carries the progressUpdater loop.
     */
    Handler handler;
    /**
     * Reassigned by each single-app share click; the chooser case builds its URI inline instead.
     */
    Uri videoUri;

    /**
     * Reschedules itself through updateProgress, so the time readout refreshes every 10 ms, until
     * onDestroy removes the callback.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_share);
        AdHelper.loadNativeAd(VideoShareActivity.this, findViewById(R.id.adMobNative));
        videoView = findViewById(R.id.bg_video);
        handler = new Handler();
        homeButton = findViewById(R.id.home);




        mainLayout = findViewById(R.id.main);
        centerLayout = findViewById(R.id.center_lay);

        playLayout = findViewById(R.id.play_lay);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        playPauseButton = findViewById(R.id.play_pause);
        seekBar = findViewById(R.id.player_seek);
        whatsappButton = findViewById(R.id.tvwhatsup);
        facebookButton = findViewById(R.id.tvfb);
        instagramButton = findViewById(R.id.tvinsta);
        hikeButton = findViewById(R.id.tvhike);
        shareButton = findViewById(R.id.tvshare);
        videoPath = StorageConfig.lastOutputPath;

        MediaScannerConnection.scanFile(VideoShareActivity.this, new String[]{videoPath}, new String[]{"video/*"}, null);
        // A separate player is used only to read the frame size, and is released right after.
        MediaPlayer mp = new MediaPlayer();
        try {

            mp.setDataSource(videoPath);
            mp.prepare();
            int vidWidth = mp.getVideoWidth();
            int vidHeight = mp.getVideoHeight();
            // Portrait clips get a weighted height. For example, 720x1280 gives 720 < 1280, so
            // main gets height 0 and weight 9.1. These are LinearLayout params, so they apply
            // through main's parent. Landscape and square clips keep the XML layout.
            if (vidWidth < vidHeight) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.weight = 9.1f;
                mainLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.release();
        try {
            videoView.setVideoPath(videoPath);
            // On completion the icon shows play and the bar resets to 0.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    seekBar.setProgress(0);
                }
            });
            videoView.start();
            // Starts the 10 ms readout loop together with playback.
            updateProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        homeButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VideoShareActivity.this, SplashActivity.class);
                // CLEAR_TOP removes any activities above an existing SplashActivity in the task
                // before it is shown.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setBackgroundDrawable(null);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });
        // The bar only displays progress; it is disabled, so the user cannot drag it to seek.
        seekBar.setEnabled(false);

        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        hikeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each share case checks that this file exists and shows a toast instead when it is
        // missing.
        File videoFile = new File(videoPath);
        switch (view.getId()) {
            case R.id.tvfb:
                if (videoFile.exists()) {
                    // The authority must match a FileProvider declared in the manifest;
                    // getUriForFile throws IllegalArgumentException for paths outside its
                    // configured roots.
                    videoUri = FileProvider.getUriForFile(this, "uvz.boomerang.looper.video.maker.provider", new File(videoPath));
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");

                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    intent.putExtra("android.intent.extra.TEXT", StorageConfig.folderName + "\nCreated By : " + playStoreLink);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra("android.intent.extra.STREAM", videoUri);
                    } else {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                    }
                    // startActivity throws ActivityNotFoundException when the target package is
                    // not installed; that case is caught and reported with a toast.
                    try {
                        intent.setPackage("com.facebook.katana");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                return;
            // Same flow as the other single-app cases, with its own package and toast text.
            case R.id.tvhike:
                if (videoFile.exists()) {
                    videoUri = FileProvider.getUriForFile(this, "uvz.boomerang.looper.video.maker.provider", new File(videoPath));
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    intent.putExtra("android.intent.extra.TEXT", StorageConfig.folderName + "\nCreated By : " + playStoreLink);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra("android.intent.extra.STREAM", videoUri);
                    } else {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                    }
                    try {
                        intent.setPackage("com.twitter.android");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                return;
            // Same flow as above, aimed at the package set inside the try block.
            case R.id.tvinsta:
                if (videoFile.exists()) {
                    videoUri = FileProvider.getUriForFile(this, "uvz.boomerang.looper.video.maker.provider", new File(videoPath));
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");

                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    intent.putExtra("android.intent.extra.TEXT", StorageConfig.folderName + "\nCreated By : " + playStoreLink);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra("android.intent.extra.STREAM", videoUri);
                    } else {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                    }
                    try {
                        intent.setPackage("com.instagram.android");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                return;
            case R.id.tvshare:
                if (videoFile.exists()) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    intent.putExtra("android.intent.extra.TEXT", StorageConfig.folderName + "\nCreated By : " + playStoreLink);
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(getApplicationContext(), "uvz.boomerang.looper.video.maker.provider", new File(videoPath)));
                    startActivity(Intent.createChooser(intent, "Share Video using"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                return;
            // Same single-app flow, aimed at the package set in its try block.
            case R.id.tvwhatsup:
                if (videoFile.exists()) {
                    videoUri = FileProvider.getUriForFile(this, "uvz.boomerang.looper.video.maker.provider", new File(videoPath));
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");

                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    intent.putExtra("android.intent.extra.TEXT", StorageConfig.folderName + "\nCreated By : " + playStoreLink);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra("android.intent.extra.STREAM", videoUri);
                    } else {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                    }
                    try {
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    /**
     * Playback resumes on every return to this screen, and the icon is set to pause to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.videoView != null) {
            this.videoView.start();
            this.playPauseButton.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    public void onPause() {
        // Any exception is ignored so that super.onPause always runs.
        try {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.ic_play);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the 10 ms loop; without this it would keep posting
        // work that touches this activity's views.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void updateProgress() {
        // The max is reset on every tick, so it follows the duration once the video reports it.
        seekBar.setMax(videoView.getDuration());
        // Each time is split into minutes and leftover seconds. For example, 125000 ms gives 2
        // minutes and 125 - 120 = 5 seconds, shown as "02:05". Times of 100 minutes or more print
        // with more than two minute digits.
        startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.videoView.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(this.videoView.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.videoView.getCurrentPosition()))));
        endTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.videoView.getDuration()), TimeUnit.MILLISECONDS.toSeconds(this.videoView.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.videoView.getDuration()))));
        seekBar.setProgress(videoView.getCurrentPosition());
        // Schedules the next tick through progressUpdater, which calls back into this method.
        handler.postDelayed(progressUpdater, 10);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Back mirrors the home button and skips super.onBackPressed; finish() closes this screen.
        Intent i = new Intent(VideoShareActivity.this, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
