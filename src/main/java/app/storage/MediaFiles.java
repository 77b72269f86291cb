package app.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFiles {

    // Check if external storage is mounted
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Type 1 gives a .jpg path, type 2 an .mp4 path, and any other value gives null. Returns null
     * too when the folder cannot be created. Only the path is built; no file is created.
     */
    public static File createMediaFile(int type) {
        String root = Environment.getExternalStorageDirectory() + "";

        // Custom Folder name
        File mediaStorageDir = new File(root + "/DCIM/ZyfVideo");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null; // failed
            }
        }

        // Create a media file name
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;

        if (type == 1) { // Photo
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        } else if (type == 2) { // Video
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timestamp + ".mp4");
        }
        return mediaFile;
    }
}
