/*
 * Keeps the settings a loader dialog is styled with. Setters record colours, arc style and
 * message, and getters return message, typeface, size and colour. Until they are set, the message
 * is empty, there is no typeface, the size is 0 and the text is black.
 */
package app.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The look of a LoaderDialog: its message and the message's type, size and colour.
 */
public class ColorProgressBuilder {
    private int[] colors;
    private ProgressStyles.ArcStyle style;
    private String text = "";
    private Typeface typeface;
    // 0 keeps the layout's size
    private int textSize = 0;
    /**
     * No setter changes this, so a different colour needs a subclass that overrides getTextColor,
     * as LoaderDialogTest does.
     */
    private int textColor = Color.BLACK;

    public ColorProgressBuilder(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setStyle(ProgressStyles.ArcStyle style) {
        this.style = style;
    }

    public void setMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
