package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Shows a video's thumbnail: ImageLoader.with(context).load(path).into(imageView).
 */
public class ImageLoader {
    private String path;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    // the frame nearest the start of the video; the view keeps its image when none can be read
    public void into(ImageView imageView) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A bad path makes setDataSource throw; the catch keeps that from the caller, so into
        // never throws from here.
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                imageView.setImageBitmap(frame);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs whether or not reading worked; an exception from it is only printed.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
