// Stand-in for libffmpeg's process helper, used on the ffmpeg processes the app starts.
package com.github.hiteshsondhi88.libffmpeg;

public class Util {
    // ends the process
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    // true once the process has exited
    public static boolean isProcessCompleted(Process process) {
        return process == null || !process.isAlive();
    }
}
