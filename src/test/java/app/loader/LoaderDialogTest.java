/*
 * Shows a LoaderDialog styled by a ColorProgressBuilder with an overridden text colour, then
 * inspects its message view. A blank message hides the view and other text shows as given. White
 * text becomes black, while other colours pass through unchanged.
 */
package app.loader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uvz.boomerang.looper.video.maker.R;

@RunWith(RobolectricTestRunner.class)
public class LoaderDialogTest {

    private static TextView showWith(final String message, final int textColor) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An anonymous subclass supplies the colour, because the builder has no setter for it.
        ColorProgressBuilder style = new ColorProgressBuilder(activity) {
            @Override
            public int getTextColor() {
                return textColor;
            }
        };
        style.setMessage(message);
        LoaderDialog dialog = new LoaderDialog(activity);
        dialog.setStyle(style);
        dialog.show();
        // Looked up after show, once the dialog's content view exists.
        return dialog.findViewById(R.id.loadertext);
    }

    @Test
    public void blankMessageHidesTheText() {
        // Two spaces count as blank, so whitespace alone hides the message.
        assertEquals(View.GONE, showWith("  ", Color.BLACK).getVisibility());
        TextView shown = showWith("Please wait...", Color.BLACK);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Please wait...", shown.getText().toString());
    }

    @Test
    public void whiteTextTurnsBlackOnTheWhiteBackgroundAndOtherColoursStay() {
        assertEquals(Color.BLACK, showWith("Saving", Color.WHITE).getCurrentTextColor());
        assertEquals(Color.RED, showWith("Saving", Color.RED).getCurrentTextColor());
    }
}
