package storage;

/**
 * lastOutputPath is null until some code assigns it.
 */
public class StorageConfig {
    // the creations folder under external storage; also the title of shared posts
    public static String folderName = "Boomerang Looper";
    // the last saved boomerang, played and shared by VideoShareActivity
    public static String lastOutputPath;
}
