/*
 * Runs MyCreationActivity against real one-second videos in the creations folder. Before each
 * test, an older and a newer clip and a text file are saved. Each test lays out a 540 by 960
 * window to read the grid rows. The tests check the newest-first listing of videos only and the
 * empty-folder text. They also check opening the player and the overflow menu's delete, rename and
 * share, driven through Robolectric's popup-menu and dialog shadows.
 */
package uvz.boomerang.looper.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.StorageConfig;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.TestVideos;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private File folder;
    private File older;
    private File newer;

    @Before
    public void saveVideos() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
        // TestVideos produces a real playable clip, so later checks such as the rename test's
        // duration read a whole video.
        older = TestVideos.make(new File(folder, "older.mp4"), 1);
        // Back-dating by a minute gives the two files distinct times, which fixes the newest-first
        // order the tests expect.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        newer = TestVideos.make(new File(folder, "newer.mp4"), 1);
        new FileWriter(new File(folder, "notes.txt")).close();
    }

    private static MyCreationActivity open() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    // lays out the whole window, so that anything else on the screen that takes the list's room shows
    private static RecyclerView grid(MyCreationActivity activity) {
        View window = activity.getWindow().getDecorView();
        // Exact 540 by 960 specs give the RecyclerView a real size; without one it lays out no
        // rows.
        window.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 540, 960);
        return activity.findViewById(R.id.rv_videolist);
    }

    private static List<String> titles(MyCreationActivity activity) {
        RecyclerView grid = grid(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children are read, so a row that does not fit in the window would be
            // missing from the result.
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    // picks an item of a row's overflow menu and returns the dialog it opens, if any
    private static Dialog chooseFromMenu(MyCreationActivity activity, int row, int itemId) {
        // Clicking the row's overflow view opens the popup menu that the shadow then records.
        grid(activity).getChildAt(row).findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the stored listener directly with the menu item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridListsOnlyTheVideosNewestFirst() {
        MyCreationActivity activity = open();
        // Two videos appear in date order, and the text file is left out.
        assertEquals(Arrays.asList("newer.mp4", "older.mp4"), titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoVideo).getVisibility());
    }

    @Test
    public void anEmptyFolderShowsTheNoVideoText() {
        // Only the files are deleted, so the screen opens on a folder that exists but is empty.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_videolist).getVisibility());
    }

    @Test
    public void thumbnailOpensThePlayerWhichPlaysAndGoesBack() {
        MyCreationActivity activity = open();
        grid(activity).getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoFromMyCreationActivity.class.getName(), play.getComponent().getClassName());
        // Row 0 is the newest video, so its path is sent as the video_path extra.
        assertEquals(newer.getPath(), play.getStringExtra("video_path"));

        PlayVideoFromMyCreationActivity player = Robolectric.buildActivity(PlayVideoFromMyCreationActivity.class, play).create().start().resume().get();
        VideoView video = player.findViewById(R.id.vvMyCreationVideo);
        assertEquals(newer.getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Takes the latest dialog to be the ad-loading progress dialog that the player shows when
        // it starts.
        ProgressDialog adLoading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(adLoading.isShowing());
        // Running the main looper's pending tasks lets the player close that dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(adLoading.isShowing());
        player.findViewById(R.id.ivBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() {
        MyCreationActivity activity = open();
        chooseFromMenu(activity, 0, R.id.cre_delete).findViewById(R.id.txt_ok).performClick();
        assertFalse(newer.exists());
        assertEquals(Arrays.asList("older.mp4"), titles(activity));

        // Row 0 now holds the older video, so the same index deletes it too.
        chooseFromMenu(activity, 0, R.id.cre_delete).findViewById(R.id.txt_ok).performClick();
        assertFalse(older.exists());
        // Removing the last video switches to the no-video text, as happens on opening an empty
        // folder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_videolist).getVisibility());
    }

    @Test
    public void renameNeedsANameThenRenamesTheFile() throws Exception {
        MyCreationActivity activity = open();
        Dialog dialog = chooseFromMenu(activity, 0, R.id.cre_rename);
        EditText name = dialog.findViewById(R.id.ren_edittext);
        // OK with an empty field sets an error on the field and leaves the file alone.
        dialog.findViewById(R.id.ren_ok).performClick();
        assertEquals("Please Enter File Name", name.getError().toString());
        assertTrue(newer.exists());

        name.setText("trip");
        dialog.findViewById(R.id.ren_ok).performClick();
        assertFalse(newer.exists());
        assertTrue(new File(folder, "trip.mp4").exists());
        assertEquals(Arrays.asList("trip.mp4", "older.mp4"), titles(activity));

        // the name of another video keeps both videos
        dialog = chooseFromMenu(activity, 0, R.id.cre_rename);
        ((EditText) dialog.findViewById(R.id.ren_edittext)).setText("older");
        dialog.findViewById(R.id.ren_ok).performClick();
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "trip.mp4").exists());
        // A duration near one second shows older.mp4 still holds its own clip.
        assertEquals(1.0, TestVideos.duration(older), 0.1);
    }

    @Test
    public void shareHandsTheFileToTheMediaScanner() {
        MyCreationActivity activity = open();
        chooseFromMenu(activity, 1, R.id.cre_share);
        // Row 1 is older.mp4, whose path must be among the ones Robolectric records as scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(older.getPath()));
    }
}
