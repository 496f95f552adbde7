/*
 * TextView that draws its text with the regular Roboto font from the app's assets, except in a
 * layout editor's preview.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Textview to apply the Roboto font in it.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    private static Typeface fontRoboto;

    private void setTypeface() {
        // Only the first view to get here loads the asset; later views reuse the static typeface.
        if (fontRoboto == null) {
            fontRoboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto_regular.ttf");
        }
        // Calls TextView's setTypeface(Typeface), not this private no-argument method, so there is
        // no recursion.
        setTypeface(fontRoboto);
    }
}
