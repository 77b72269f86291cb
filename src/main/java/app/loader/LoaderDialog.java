/*
 * A frameless progress dialog whose message text, typeface, size and color can come from an
 * optional ColorProgressBuilder. setStyle only stores the builder. The styling is applied once in
 * onCreate, after the layout's views are looked up, so the style must be set before the dialog is
 * first shown. With the default background on, the container gets a white rounded shape, and white
 * style text is forced back to black.
 */
package app.loader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import uvz.boomerang.looper.video.maker.R;

public class LoaderDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView messageView;
    private LinearLayout container;
    /**
     * Read only in onCreate. When it is null, the dialog keeps the layout's own message text in
     * black.
     */
    private ColorProgressBuilder style;
    // draws the rounded white background when set
    private boolean useDefaultBackground = true;

    public LoaderDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make dialog frameless
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets the container's rounded drawable define the visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.loader_layout);

        progressBar = findViewById(R.id.loader);
        messageView = findViewById(R.id.loadertext);
        container = findViewById(R.id.window);

        // Text starts black
        messageView.setTextColor(Color.BLACK);

        if (style != null) {
            applyStyle(style);
        }

        if (useDefaultBackground) {
            GradientDrawable drawable = new GradientDrawable();

            // Always white background
            drawable.setColor(Color.WHITE);

            drawable.setCornerRadius(10);
            // Border always white
            drawable.setStroke(2, Color.WHITE);

            container.setBackgroundDrawable(drawable);

            // White text would vanish on the white background, so use black
            if (style != null && style.getTextColor() == Color.WHITE) {
                messageView.setTextColor(Color.BLACK);
            }
        }
    }

    private void applyStyle(ColorProgressBuilder style) {
        // Blank or whitespace-only text hides the message view entirely instead of leaving an
        // empty line.
        if (style.getText().trim().length() == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(style.getText());
        }

        Typeface typeface = style.getTypeface();
        if (typeface != null) {
            messageView.setTypeface(typeface);
        }

        int textSize = style.getTextSize();
        // A size of 0 or less keeps the layout's text size. Positive values are passed to
        // setTextSize, which reads them as scaled pixels.
        if (textSize > 0) {
            messageView.setTextSize(textSize);
        }

        // Apply the style's text color
        messageView.setTextColor(style.getTextColor());
    }

    /**
     * Takes effect only if called before onCreate runs. Later calls do not restyle a dialog that
     * is already created.
     */
    public void setStyle(ColorProgressBuilder style) {
        this.style = style;
    }
}
