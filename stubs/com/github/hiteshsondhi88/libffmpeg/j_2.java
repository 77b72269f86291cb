// Stand-in for libffmpeg's process helper, used on the ffmpeg processes the app starts.
package com.github.hiteshsondhi88.libffmpeg;

public class j_2 {
    // ends the process
    public static void a(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    // true once the process has exited
    public static boolean b(Process process) {
        return process == null || !process.isAlive();
    }
}
