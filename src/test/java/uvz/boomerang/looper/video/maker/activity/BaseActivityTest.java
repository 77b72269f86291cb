/*
 * Tests BaseActivity's static file helpers on a JUnit temporary folder, and its temp-video cleanup
 * on an activity built by Robolectric. copyRecursively must copy a single file to the given path
 * without leaving a descriptor open. It must copy a folder inside the target under the folder's
 * own name. createDirectory must fail on an existing name, and the two delete methods must remove
 * their files.
 */
package uvz.boomerang.looper.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    // the files this process holds open, as Linux lists them
    private static List<String> openFiles() throws Exception {
        List<String> paths = new ArrayList<>();
        // Each entry is a link named by a descriptor number; reading the link gives the path it
        // has open.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor can close between listing and reading, such as the one the listing
                // itself used; that entry is skipped.
                paths.add(Files.readSymbolicLink(descriptor.toPath()).toString());
            } catch (IOException closedMeanwhile) {
            }
        }
        return paths;
    }

    @Test
    public void copyRecursivelyCopiesAFileToTheTargetAndAFolderIntoIt() throws Exception {
        File source = write(temp.newFile("a.txt"), "alpha");
        File copy = BaseActivity.copyRecursively(source, new File(temp.getRoot(), "b.txt"));
        assertEquals("alpha", read(copy));
        // Canonical paths are compared because the descriptor links resolve any symbolic links in
        // the temporary path.
        assertFalse(openFiles().contains(source.getCanonicalPath()));
        assertFalse(openFiles().contains(copy.getCanonicalPath()));

        File folder = temp.newFolder("x");
        write(new File(folder, "one.txt"), "1");
        write(new File(folder, "sub/two.txt"), "2");
        File target = temp.newFolder("y");
        File copied = BaseActivity.copyRecursively(folder, target);
        // Copying folder x into y returns y/x, not y itself.
        assertEquals(new File(target, "x"), copied);
        assertEquals("1", read(new File(target, "x/one.txt")));
        assertEquals("2", read(new File(target, "x/sub/two.txt")));
    }

    @Test
    public void createDirectoryMakesANewFolderAndRefusesAnExistingOne() throws Exception {
        assertTrue(BaseActivity.createDirectory(temp.getRoot(), "fresh").isDirectory());
        try {
            BaseActivity.createDirectory(temp.getRoot(), "fresh");
            fail();
        } catch (Exception e) {
            assertEquals("fresh already exists", e.getMessage());
        }
    }

    @Test
    public void deleteTempVideosRemovesEveryCacheFileAndDeleteFileReturnsFalse() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        String[] names = {"vid_normal.mp4", "vid_reverse.mp4", "vid_revfor.mp4", "vid_forrev.mp4"};
        for (String name : names) {
            write(new File(activity.getCacheDir(), name), name);
        }
        // Returns false even though all four cache files go, as the loop below confirms.
        assertFalse(activity.deleteTempVideos());
        for (String name : names) {
            assertFalse(name, new File(activity.getCacheDir(), name).exists());
        }

        File file = write(temp.newFile("gone.mp4"), "x");
        assertFalse(activity.deleteFile(file.getPath()));
        assertFalse(file.exists());
    }
}
