// Stand-in for libffmpeg's file helper: the served AAR keeps this package-private and ships only
// Android binaries, so the path given here is that of Debian's ffmpeg (or the "ffmpeg.path"
// system property, where set).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static final String PATH_PROPERTY = "ffmpeg.path";

    // the ffmpeg executable's path: the system property, else the first "ffmpeg" on PATH
    public static String getFFmpeg(Context context) {
        String configured = System.getProperty(PATH_PROPERTY);
        if (configured != null) {
            return configured;
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.canExecute()) {
                    return candidate.getAbsolutePath();
                }
            }
        }
        return "ffmpeg";
    }
}
