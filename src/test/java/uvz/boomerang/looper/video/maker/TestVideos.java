package uvz.boomerang.looper.video.maker;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: real videos made by Debian's ffmpeg, their durations read by ffprobe, and a wait
 * for the app's background tasks.
 */
public class TestVideos {

    // a clip with a test picture and a stereo tone
    public static File make(File file, double seconds) throws Exception {
        // ffmpeg does not create missing folders.
        file.getParentFile().mkdirs();
        // ffmpeg must be on the PATH; -y lets a setup method remake a file that already exists.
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
        // csv=p=0 prints only the number of seconds.
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        try {
            return Double.parseDouble(out.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String run(String... command) throws Exception {
        // Errors are merged into the output, so an ffprobe error reaches the parse in duration and
        // gives -1.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        // Output is read before waitFor; a full pipe would otherwise keep the process from ending.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString();
    }

    // Waits for the AsyncTasks started so far to finish; what they posted waits on the main looper.
    public static void awaitBackgroundWork() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The time limit turns a hung task into a failure.
        if (!done.await(2, TimeUnit.MINUTES)) {
            throw new AssertionError("timed out waiting for background work");
        }
    }
}
