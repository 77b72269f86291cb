/*
 * Base activity that adds file-system helpers: deleting one path, clearing four fixed temporary
 * videos from the cache directory, and copying a file or directory tree. copyRecursively calls
 * createDirectory for every directory level, so a directory copy fails as soon as any target
 * folder already exists.
 */
package uvz.boomerang.looper.video.maker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Overrides the Context method with a path-based delete. An empty string is skipped, and an
     * existing file at the path is removed. False comes back in every case, including a successful
     * delete or a thrown exception.
     */
    @Override
    public boolean deleteFile(String file) {
        try {
            if (!file.equals("")) {
                File target = new File(file);
                if (target.exists()) {
                    target.delete();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Removes each of the cache files normal, reverse, revfor and forrev that exists. Always
     * returns false.
     */
    public boolean deleteTempVideos(){
        try {
            String path_normal = getCacheDir().getPath() + "/vid_normal.mp4";
            File normalFile = new File(path_normal);
            String path_reverse = getCacheDir().getPath() + "/vid_reverse.mp4";
            File reverseFile = new File(path_reverse);
            String path_revfor = getCacheDir().getPath() + "/vid_revfor.mp4";
            File revforFile = new File(path_revfor);
            String path_forrev = getCacheDir().getPath() + "/vid_forrev.mp4";
            File forrevFile = new File(path_forrev);
            if (normalFile.exists()){
                normalFile.delete();
            }
            if (reverseFile.exists()){
                reverseFile.delete();
            }
            if (revforFile.exists()){
                revforFile.delete();
            }
            if (forrevFile.exists()){
                forrevFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * For a plain file, target is the destination file itself, and the bytes are copied by a
     * channel transfer. For a directory, target is the parent under which a folder of the same
     * name is made. Subdirectories get targetDir as their parent, and files get a full path inside
     * it; e.g. copying folder a holding a/x.txt into /out gives /out/a/x.txt. Every failure below,
     * including a directory copied onto its own path, surfaces as one Exception naming this entry.
     */
    public static File copyRecursively(File file, File target) throws Exception {
        try {
            if (!file.isDirectory()) {
                target.createNewFile();
                try (FileChannel channel = new FileInputStream(file).getChannel(); FileChannel out = new FileOutputStream(target).getChannel()) {
                    channel.transferTo(0, channel.size(), out);
                }
                return target;
            } else if (file.getPath().equals(target.getPath())) {
                throw new Exception();
            } else {
                File targetDir = createDirectory(target, file.getName());
                for (File child : file.listFiles()) {
                    copyRecursively(child, child.isDirectory() ? targetDir : new File(targetDir, child.getName()));
                }
                return targetDir;
            }
        } catch (Exception e) {
            throw new Exception(String.format("Error copying %s", file.getName()));
        }
    }

    /**
     * When mkdirs returns false, the failure is split into two messages: the folder was already
     * there, or it could not be made.
     */
    public static File createDirectory(File parent, String name) throws Exception {
        File directory = new File(parent, name);
        if (directory.mkdirs()) {
            return directory;
        }
        if (directory.exists()) {
            throw new Exception(String.format("%s already exists", name));
        }
        throw new Exception(String.format("Error creating %s", name));
    }

}
