/*
 * Inflates its own layout and routes both seek bars through one listener. That listener keeps
 * start no later than end and the span within maxDurationMs, moving the other handle when needed.
 * Every range change goes through setRange, which updates both bars and the three time labels, and
 * seeks the video when the start moved. The adjusting flag stops setRange's own setProgress calls
 * from re-entering the listener. setTotalDuration must be given the clip length before the bars
 * mean anything.
 */
package uvz.boomerang.looper.video.maker.videotrim.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import listener.TrimListener;
import uvz.boomerang.looper.video.maker.R;

/**
 * A video preview with a choice of start and end (in milliseconds) that is never longer than the
 * maximum duration, and Cancel, Skip and Save controls that report to a TrimListener.
 */
public class K4LVideoTrimmerNew extends FrameLayout {
    private final VideoView videoView;
    private final SeekBar startSeek;
    private final SeekBar endSeek;
    private final View infoLayout;
    private final TextView startText;
    private final TextView endText;
    private final TextView lengthText;

    private TrimListener listener;
    private int maxDurationMs = Integer.MAX_VALUE;
    private int startMs;
    private int endMs;
    // set while the view moves a bar itself, so that the move is not taken for the user's
    private boolean adjusting = false;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        videoView = findViewById(R.id.trim_video);
        startSeek = findViewById(R.id.trim_start_seek);
        endSeek = findViewById(R.id.trim_end_seek);
        infoLayout = findViewById(R.id.trim_info);
        startText = findViewById(R.id.trim_start_text);
        endText = findViewById(R.id.trim_end_text);
        lengthText = findViewById(R.id.trim_length_text);

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjusting) {
                    return;
                }
                if (seekBar == startSeek) {
                    // Dragging start keeps end at or after it and no more than maxDurationMs past
                    // it. With a 5000 ms limit and end at 9000, moving start to 2000 pulls end to
                    // 7000.
                    setRange(progress, Math.max(progress, Math.min(endMs, progress + maxDurationMs)));
                } else {
                    // Dragging end works the other way round. With end moved to 9000, start at
                    // 1000 and a 5000 ms limit, start moves to 4000.
                    setRange(Math.min(progress, Math.max(startMs, progress - maxDurationMs)), progress);
                }
                if (listener != null) {
                    listener.onTrimEvent();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeek.setOnSeekBarChangeListener(rangeListener);
        endSeek.setOnSeekBarChangeListener(rangeListener);

        findViewById(R.id.trim_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrimCancelled();
                }
            }
        });
        findViewById(R.id.trim_skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrimSkipped();
                }
            }
        });
        findViewById(R.id.trim_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrimRangeSelected(startMs, endMs, videoView.isPlaying());
                }
            }
        });
    }

    public void setMaxDuration(int seconds) {
        // Shortens the current range from its start. For example, 0–9000 becomes 0–5000 for a 5
        // second limit.
        maxDurationMs = seconds * 1000;
        setRange(startMs, Math.min(endMs, startMs + maxDurationMs));
    }

    // resets the range to the longest one allowed from the start
    public void setTotalDuration(int ms) {
        // setMax can clamp the progress and so fire the listener; the flag suppresses that.
        adjusting = true;
        startSeek.setMax(ms);
        endSeek.setMax(ms);
        adjusting = false;
        // For example, a 12000 ms clip with a 5 second limit starts as 0–5000.
        setRange(0, Math.min(ms, maxDurationMs));
    }

    public void setVideoUri(Uri uri, Context context) {
        videoView.setVideoURI(uri);
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        this.listener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setRange(int start, int end) {
        // Compared before the fields are overwritten, so the video seeks only when the start
        // really changed.
        boolean startMoved = start != startMs;
        startMs = start;
        endMs = end;
        // Without the flag, each setProgress would call onProgressChanged and recurse into
        // setRange.
        adjusting = true;
        startSeek.setProgress(start);
        endSeek.setProgress(end);
        adjusting = false;
        startText.setText(formatTime(start));
        endText.setText(formatTime(end));
        lengthText.setText(formatTime(end - start));
        if (startMoved) {
            videoView.seekTo(start);
        }
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        // Minutes, seconds and tenths: 65432 ms gives 01:05.4.
        return String.format(Locale.US, "%02d:%02d.%d", seconds / 60, seconds % 60, (ms % 1000) / 100);
    }
}
