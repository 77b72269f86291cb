/*
 * Full-screen player for one saved video, opened with its path in the video_path extra. onCreate
 * shows a waiting dialog, starts loading a Facebook interstitial and a banner, then starts
 * playback with system media controls. The interstitial's listener closes the waiting dialog on
 * load or error and shows the ad as soon as it loads. It also logs loading, loaded and error
 * events to Firebase Analytics with the ad id.
 */
package uvz.boomerang.looper.video.maker.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import uvz.boomerang.looper.video.maker.MyApplication;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.adClass.LauncherActivity;

public class PlayVideoFromMyCreationActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private String videoPath;
    private ImageView backButton;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_from_my_creation);
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading Please Wait....");
        analytics = FirebaseAnalytics.getInstance(this);
        // The dialog is shown before the ad request starts, so a listener callback finds it open.
        // Each callback checks isShowing before dismissing it.
        progressDialog.show();
        loadInterstitialAd();
        FrameLayout adMobView = findViewById(R.id.adMobView);
        MyApplication.loadBanner(this, adMobView);
        // The path is read after the ad request has begun, so playback setup and the ad load
        // proceed together.
        videoPath = getIntent().getStringExtra("video_path");
        initVideoView();

    }

    private void initVideoView() {
        videoView = findViewById(R.id.vvMyCreationVideo);
        videoView.setVideoURI(Uri.parse(videoPath));
        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video view and drives it as its media player, so its
        // play, pause and seek controls act on this video.
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // start may be called before the video is prepared; VideoView begins playing once
        // preparation completes.
        videoView.start();
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // the ad's listener holds this screen and its dialog
        interstitialAd.destroy();
        super.onDestroy();
    }

    private void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());

        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback


            }

            // Closing the ad only closes the waiting dialog if it is still open; nothing here
            // touches playback.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback


                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            // On error the dialog is closed and an FbInterError event records the ad id. The id is
            // built with + "", so a null id is logged as the text null.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
                analytics.logEvent("FbInterError", bundle);

            }

            // The ad is shown the moment it loads, over the video that has already started, and an
            // FbInterLoaded event follows.
            @Override
            public void onAdLoaded(Ad ad) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                interstitialAd.show();
                Bundle bundle = new Bundle();
                bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
                analytics.logEvent("FbInterLoaded", bundle);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });

        // loadAd returns at once and the listener reports the outcome later, so the FbInterLoading
        // event is logged right after the request.
        interstitialAd.loadAd();
        Bundle bundle = new Bundle();
        bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
        analytics.logEvent("FbInterLoading", bundle);

    }
}
