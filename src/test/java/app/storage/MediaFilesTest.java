/*
 * Checks that MediaFiles.createMediaFile gives a timestamped IMG_ .jpg for type 1 and a VID_ .mp4
 * for type 2 in one folder under external storage. Type 3 gives null, and the folder exists
 * afterwards.
 */
package app.storage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

    @Test
    public void typeOneIsAPhotoTypeTwoAVideoAndOthersNothing() {
        String folder = Environment.getExternalStorageDirectory() + "/DCIM/ZyfVideo/";
        File photo = MediaFiles.createMediaFile(1);
        // The path doubles as the failure message, so a mismatch shows what was actually made.
        assertTrue(photo.getPath(), photo.getPath().matches(folder + "IMG_\\d{8}_\\d{6}\\.jpg"));
        File video = MediaFiles.createMediaFile(2);
        assertTrue(video.getPath(), video.getPath().matches(folder + "VID_\\d{8}_\\d{6}\\.mp4"));
        assertNull(MediaFiles.createMediaFile(3));
        assertTrue(new File(folder).isDirectory());
    }
}
