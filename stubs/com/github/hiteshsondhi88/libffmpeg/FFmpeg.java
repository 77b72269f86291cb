// Stand-in for libffmpeg's loader: the served AAR keeps these members package-private and ships
// only Android binaries that cannot run on this host, so loading checks that Debian's ffmpeg
// (the path of FileUtils.getFFmpeg) runs.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FFmpeg {
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context;
    }

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg(context);
    }

    // Runs "ffmpeg -version" once: success calls onSuccess() then onFinish(), failure onFailure().
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This runs on the caller's thread, unlike the library, which loads in the background.
        String binary = FileUtils.getFFmpeg(context);
        if (!new File(binary).canExecute()) {
            throw new FFmpegNotSupportedException("No ffmpeg executable at " + binary);
        }
        boolean works;
        try {
            Process process = new ProcessBuilder(binary, "-version").redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (output.read(buffer) != -1) {
                // drained so that ffmpeg never blocks on a full pipe
            }
            works = process.waitFor() == 0;
        } catch (IOException e) {
            works = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            works = false;
        }
        if (works) {
            handler.onSuccess();
            handler.onFinish();
        } else {
            handler.onFailure();
        }
    }
}
