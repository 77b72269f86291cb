/*
 * startProgress stamps the start time and posts a tick on the main looper. Each tick redraws, then
 * either reposts itself or, once elapsed time reaches runningTimeMs, stops and calls the listener.
 * onDraw fills the elapsed share of the width in red, so setRunningTime must come before
 * startProgress.
 */
package uvz.boomerang.looper.video.maker.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the elapsed recording time as a bar and tells its listener once the running time has
 * passed.
 */
public class RecordProgressBar extends View {
    private static final long FRAME_MS = 50;

    public interface OnFinishListener {
        void onRecordFinished();
    }

    private final Paint paint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int runningTimeMs;
    private long startedAt;
    private boolean running = false;
    private OnFinishListener onFinishListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (elapsed() >= runningTimeMs) {
                stopProgress();
                if (onFinishListener != null) {
                    onFinishListener.onRecordFinished();
                }
            } else {
                // Waits the shorter of a frame and the time left: with 3000 ms set and 2980
                // elapsed, it waits 20 ms rather than 50.
                handler.postDelayed(this, Math.min(FRAME_MS, runningTimeMs - elapsed()));
            }
        }
    };

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setRunningTime(int seconds) {
        runningTimeMs = seconds * 1000;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void startProgress() {
        startedAt = SystemClock.uptimeMillis();
        running = true;
        // Drops any pending tick, so a restart never runs two loops.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, FRAME_MS);
    }

    public void stopProgress() {
        running = false;
        handler.removeCallbacks(tick);
        invalidate();
    }

    private long elapsed() {
        // Zero once stopped, so the redraw in stopProgress empties the bar.
        return running ? SystemClock.uptimeMillis() - startedAt : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until a running time is set, which also avoids dividing by zero.
        if (runningTimeMs > 0) {
            float done = Math.min(1f, elapsed() / (float) runningTimeMs);
            canvas.drawRect(0, 0, getWidth() * done, getHeight(), paint);
        }
    }
}
