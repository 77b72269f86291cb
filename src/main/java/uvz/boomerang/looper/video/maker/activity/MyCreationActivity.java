/*
 * Gallery screen that lists the .mp4 files saved in the app's folder on external storage as a
 * two-column grid, newest first. setupList scans the folder into the static videoPaths list and
 * hands that same list to CreationAdapter, so removals made in the adapter also change videoPaths.
 * Tapping a row opens the video in PlayVideoFromMyCreationActivity. Its overflow menu deletes,
 * renames or shares the file, and a rename rebuilds the whole list by calling setupList again.
 */
package uvz.boomerang.looper.video.maker.activity;

import image.ImageLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import storage.StorageConfig;
import uvz.boomerang.looper.video.maker.R;
import uvz.boomerang.looper.video.maker.adClass.AdHelper;

public class MyCreationActivity extends AppCompatActivity {


    private RecyclerView videoList;
    /**
     * Shared static list, replaced by a fresh ArrayList on every loadVideos call. The adapter
     * keeps a reference to whichever list was current when it was built.
     */
    public static ArrayList<String> videoPaths;

    private TextView noVideoText;

    /**
     * Raw folder listing after sorting, non-video entries included; only names containing .mp4
     * reach videoPaths.
     */
    File[] videoFiles = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        FrameLayout frameLayout = findViewById(R.id.fb_native_banner);
        AdHelper.loadNativeBanner(this, frameLayout);
        setupViews();
    }

    /**
     * Leaves the list empty when the folder is missing, is not a directory or cannot be read.
     */
    public void loadVideos() {
        // The new list is assigned before any check, so an early return leaves videoPaths empty
        // rather than holding the previous scan.
        videoPaths = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
        if (file.isDirectory()) {
            this.videoFiles = file.listFiles();
            if (this.videoFiles == null) {
                return;
            }
            // newest files first
            Arrays.sort(this.videoFiles, new Comparator<File>() {
                @Override
                public int compare(File firstFile, File secondFile) {
                    // Returns -1 when the first file is newer, so later timestamps sort first;
                    // e.g. times 200 and 100 come out as 200, 100. Equal times give 0 and keep
                    // their listed order, because Arrays.sort on objects is stable.
                    if (firstFile.lastModified() > secondFile.lastModified()) {
                        return -1;
                    }
                    return firstFile.lastModified() < secondFile.lastModified() ? 1 : 0;
                }
            });
            for (File videoFile : this.videoFiles) {
                // Uses contains, not endsWith, so any name with .mp4 anywhere in it is accepted,
                // and directories are not filtered out.
                if (videoFile.getName().contains(".mp4")) {
                    videoPaths.add(videoFile.getAbsolutePath());
                }
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    private void setupViews() {
        // Forwards to the normal back handling, which finishes this screen.
        findViewById(R.id.btnBaack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCreationActivity.this.onBackPressed();
            }
        });
        this.noVideoText = findViewById(R.id.txtNoVideo);
        this.videoList = findViewById(R.id.rv_videolist);
        // setupList toggles the visibility of noVideoText and videoList, so both must be assigned
        // before this call.
        setupList();
    }

    @SuppressLint({"WrongConstant"})
    private void setupList() {
        // Rescans the folder on each call, so running this after a rename shows the new name in
        // its new sorted place.
        loadVideos();
        // Exactly one of the empty-state text and the grid is visible. The adapter is attached
        // even when the list is empty.
        if (videoPaths.size() <= 0) {
            this.noVideoText.setVisibility(View.VISIBLE);
            this.videoList.setVisibility(View.GONE);
        } else {
            this.noVideoText.setVisibility(View.GONE);
            this.videoList.setVisibility(View.VISIBLE);
        }
        // Each call installs a new adapter and layout manager in place of any previous ones.
        CreationAdapter creationAdapter = new CreationAdapter(this, videoPaths, this);
        this.videoList.setLayoutManager(new GridLayoutManager(this, 2));
        this.videoList.setAdapter(creationAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter over a list of absolute video paths. Each row shows the file name and a thumbnail
     * and wires click handlers that index back into that same list.
     */
    public class CreationAdapter extends RecyclerView.Adapter {
        Activity activity;
        private Context context;
        /**
         * This is the list object passed in, not a copy, so a remove here also shrinks videoPaths.
         */
        private List<String> paths;

        public class CreationViewHolder extends RecyclerView.ViewHolder {
            final CreationAdapter adapter;
            public TextView titleView;
            public ImageView thumbnailView;
            public ImageView menuButton;
            public RelativeLayout thumbnailContainer;


            /**
             * Looks up the row's title, thumbnail, overflow button and image container once, so
             * binding does not search the view tree again.
             */
            public CreationViewHolder(CreationAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                this.titleView = view.findViewById(R.id.title);
                this.thumbnailView = view.findViewById(R.id.thumbnail);
                this.menuButton = view.findViewById(R.id.overflow);
                this.thumbnailContainer = view.findViewById(R.id.relimg);
            }
        }

        public CreationAdapter(Context context, ArrayList<String> paths, Activity activity) {
            this.context = context;
            this.paths = paths;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return buildViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((CreationViewHolder) holder, i);
        }

        /**
         * Inflates creation_item with attachToRoot false, because RecyclerView adds the row
         * itself.
         */
        public CreationAdapter.CreationViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
            return new CreationViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.creation_item, viewGroup, false));
        }

        public void bindItem(CreationAdapter.CreationViewHolder creationViewHolder, final int i) {
            // The position is read from the holder instead of taken from i, and it is captured as
            // final for the listeners below. After a delete, notifyDataSetChanged rebinds every
            // row, so each listener gets a fresh index.
            final int pos = creationViewHolder.getAdapterPosition();
            creationViewHolder.titleView.setText(new File(this.paths.get(pos)).getName());
            try {
                // The path is handed to ImageLoader with the thumbnail view as its destination. An
                // exception anywhere in this block is printed, and the row keeps whatever was set
                // before it.
                ImageLoader.with(this.context).load(this.paths.get(pos)).into(creationViewHolder.thumbnailView);
                creationViewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the path under the video_path extra, which
                        // PlayVideoFromMyCreationActivity reads to play the file.
                        Intent intent = new Intent(CreationAdapter.this.context, PlayVideoFromMyCreationActivity.class);
                        intent.putExtra("video_path", CreationAdapter.this.paths.get(pos));
                        CreationAdapter.this.context.startActivity(intent);
                    }
                });
                creationViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint({"WrongConstant"})
                    public void onClick(View view) {
                        // The popup is anchored to the tapped overflow button. It is filled from
                        // main_menu2 below, after its listener is set.
                        PopupMenu popupMenu = new PopupMenu(CreationAdapter.this.context, view);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // The three ids come from main_menu2; any other item matches no
                                // case and nothing happens.
                                switch (menuItem.getItemId()) {
                                    case R.id.cre_delete:
                                        // Delete asks first through a styled dialog, and only
                                        // txt_ok removes anything.
                                        final Dialog dialog = new Dialog(CreationAdapter.this.context, R.style.customDialog);
                                        dialog.setContentView(R.layout.delete_dialog);
                                        // The attributes set after show below replace this with
                                        // full width and wrap-content height.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        //noinspection ConstantConditions
                                        dialog.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The file is deleted from disk if present; the row
                                                // stays when that fails.
                                                File file = new File(CreationAdapter.this.paths.get(pos));
                                                if (file.exists() && !file.delete()) {
                                                    Toast.makeText(MyCreationActivity.this, "Video could not be deleted", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                    return;
                                                }
                                                // Removal uses the captured pos; e.g. deleting the
                                                // second of three rows removes index 1, and the
                                                // rebind moves the third row to index 1. A file that
                                                // was already missing from disk still has its row
                                                // removed.
                                                CreationAdapter.this.paths.remove(pos);
                                                CreationAdapter.this.notifyDataSetChanged();
                                                // When the last item goes, a toast and the
                                                // empty-state text show.
                                                if (CreationAdapter.this.paths.size() == 0) {
                                                    Toast.makeText(MyCreationActivity.this, "No Image Found..", Toast.LENGTH_SHORT).show();
                                                    MyCreationActivity.this.noVideoText.setVisibility(View.VISIBLE);
                                                    MyCreationActivity.this.videoList.setVisibility(View.GONE);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        // After show, the current window attributes are copied,
                                        // and only the width and height are changed before they
                                        // are applied back.
                                        dialog.show();
                                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                        Window window = dialog.getWindow();
                                        layoutParams.copyFrom(window.getAttributes());
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        window.setAttributes(layoutParams);
                                        break;

                                    case R.id.cre_rename:
                                        // Rename uses a plain untitled dialog with a transparent
                                        // background. Because setCancelable is false, back and
                                        // outside taps do not close it; only ren_ok or ren_cancel
                                        // do.
                                        final Dialog rename_dialog = new Dialog(CreationAdapter.this.context);
                                        rename_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        rename_dialog.setContentView(R.layout.rename_dialog);
                                        rename_dialog.setCancelable(false);
                                        rename_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        final EditText ren_edt = rename_dialog.findViewById(R.id.ren_edittext);
                                        TextView ren_cancel = rename_dialog.findViewById(R.id.ren_cancel);
                                        rename_dialog.findViewById(R.id.ren_ok).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Empty input keeps the dialog open and puts an
                                                // error on the field.
                                                if (TextUtils.isEmpty(ren_edt.getText().toString())) {
                                                    ren_edt.setError("Please Enter File Name");
                                                } else {
                                                    // The dialog closes before the rename is tried, so
                                                    // any message below appears after it is gone.
                                                    rename_dialog.dismiss();
                                                    String ren_filname = null;
                                                    // Instead of using the row's path directly, the
                                                    // folder is searched for a file whose name matches
                                                    // the row's name, ignoring case. When several match,
                                                    // the last one listed wins, and null means none was
                                                    // found.
                                                    File ren_dir = new File(Environment.getExternalStorageDirectory() + "/" + StorageConfig.folderName + "/");
                                                    if (ren_dir.exists()) {
                                                        for (File f : ren_dir.listFiles()) {
                                                            if (f.isFile() && f.getName().contains(".mp4") && f.getName().equalsIgnoreCase(new File(CreationAdapter.this.paths.get(pos)).getName())) {
                                                                ren_filname = f.getName();
                                                            }
                                                        }
                                                        File ren_file = ren_filname == null ? null : new File(ren_dir, ren_filname);
                                                        // The new name is trimmed and given a .mp4 ending;
                                                        // e.g. input " clip " becomes clip.mp4 in the same
                                                        // folder.
                                                        String on_rename = ren_edt.getText().toString().trim();
                                                        File to = new File(ren_dir, on_rename + ".mp4");
                                                        // another video of that name is kept, not replaced
                                                        if (to.exists()) {
                                                            Toast.makeText(MyCreationActivity.this, "File name already exists", Toast.LENGTH_SHORT).show();
                                                        } else if (ren_file != null && ren_file.exists()) {
                                                            // After the rename, setupList rescans the folder and
                                                            // installs a new adapter. When the source file is
                                                            // missing, nothing changes and no message is shown.
                                                            ren_file.renameTo(to);
                                                            MyCreationActivity.this.setupList();
                                                        }
                                                    }

                                                }
                                            }
                                        });
                                        ren_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                rename_dialog.dismiss();
                                            }
                                        });
                                        rename_dialog.show();
                                        break;
                                    case R.id.cre_share:

                                        // Share hands the row's path to shareVideo.
                                        CreationAdapter.this.shareVideo("Share Video", CreationAdapter.this.paths.get(pos));
                                        break;
                                }
                                // Returning false reports the click as not consumed by this
                                // listener.
                                return false;
                            }
                        });
                        popupMenu.inflate(R.menu.main_menu2);
                        popupMenu.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count follows removals made through paths.
            return this.paths.size();
        }

        public void shareVideo(String title, String path) {
            MediaScannerConnection.scanFile(this.context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void onScanCompleted(String scannedPath, Uri uri) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    MyCreationActivity.this.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
        }


    }
}
