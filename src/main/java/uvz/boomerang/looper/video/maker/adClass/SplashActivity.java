/*
 * Inflates the home layout and wires its two buttons. One opens RecorderActivity and the other
 * opens MyCreationActivity.
 */
package uvz.boomerang.looper.video.maker.adClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.activity.MyCreationActivity;
import uvz.boomerang.looper.video.maker.lib.ui.RecorderActivity;

/**
 * The home screen: record a new boomerang or open the saved ones.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run first, because before it the button lookups below find nothing
        // and the listener calls would fail.
        setContentView(R.layout.activity_splash);

        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, RecorderActivity.class));
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
            }
        });
    }
}
