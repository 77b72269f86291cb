package app.limits;

public class MediaLimits {
    // Maximum recording duration
    public static int maxDurationSeconds = 30;

    // Maximum file size
    public static int maxFileSize = 1024 * 1000;
}
