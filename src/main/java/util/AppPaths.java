package util;

import android.os.Environment;

import storage.StorageConfig;

/**
 * Built once when the class loads, so a later change to folderName does not reach it.
 */
public class AppPaths {
    // the creations folder
    public static String folderPath = Environment.getExternalStorageDirectory() + "/" + StorageConfig.folderName;
}
