/*
 * Application entry point that, when the process starts, stores itself and the app's external
 * files directory in static fields and then asks the FFmpeg library to load its binary. Two static
 * helpers act on a java.lang.Process: one stops it and the other reports whether it has ended.
 */
package uvz.boomerang.looper.video.maker;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

import uvz.boomerang.looper.video.maker.adClass.AdHelper;

public class MyApplication extends AdHelper {
    private static MyApplication instance;
    public static File externalDir;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // getExternalFilesDir(null) gives the app-specific external directory, or null when shared
        // storage is unavailable; getExternalDir returns whatever was stored here.
        externalDir = getExternalFilesDir(null);

        initialize();
    }

    public static File getExternalDir() {
        return externalDir;
    }

    private void initialize() {
        loadFfmpeg();
    }

    private void loadFfmpeg() {
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            // None of the handler's callbacks act on the load result, so nothing in this class
            // waits for or reports it.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {

        }
    }

    public static void destroyProcess(Process p) {
        if (p != null)
            p.destroy();

    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so reaching
     * the return means it has ended. A null process counts as exited.
     */
    public static boolean isProcessExited(Process process) {
        if (null == process)
            return true;
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

}
