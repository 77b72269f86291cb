// Stand-in for libffmpeg's loader: the served AAR keeps these members package-private and ships
// only Android binaries that cannot run on this host, so loading checks that Debian's ffmpeg
// (the path of f_2.b) runs.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import ffmpeg.FfmpegLoadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    // Runs "ffmpeg -version" once: success calls b() then c(), failure a().
    public void a(g_2 handler) throws FfmpegLoadException {
        String binary = f_2.b(context);
        if (!new File(binary).canExecute()) {
            throw new FfmpegLoadException("No ffmpeg executable at " + binary);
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
            handler.b();
            handler.c();
        } else {
            handler.a();
        }
    }
}
