package uvz.boomerang.looper.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: real videos made by Debian's ffmpeg, their durations read by ffprobe, and a wait
 * for work that background tasks post to the main looper.
 */
public class TestVideos {

    // a clip with a test picture and a stereo tone
    public static File make(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2",
                file.getPath());
        return file;
    }

    // seconds, or -1 while the file is missing or not a whole video
    public static double duration(File file) throws Exception {
        if (!file.exists()) {
            return -1;
        }
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        try {
            return Double.parseDouble(out.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString();
    }

    // Runs main-looper work as background tasks post it, calling beforeEach first, until done.
    public static void idleUntil(Callable<Boolean> done, Runnable beforeEach) throws Exception {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 120_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for background work");
            }
            if (mainLooper.isIdle()) {
                Thread.sleep(20);
            } else {
                beforeEach.run();
                mainLooper.idle();
            }
        }
    }

    // Waits for the AsyncTasks started so far to finish, then runs what they posted.
    public static void finishBackgroundWork() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(2, TimeUnit.MINUTES)) {
            throw new AssertionError("timed out waiting for background work");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
