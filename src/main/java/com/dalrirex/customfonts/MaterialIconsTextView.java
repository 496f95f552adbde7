/*
 * TextView that draws its text with the material icons font from the app's assets. Each
 * constructor applies the font unless the view is being shown in a layout editor, and the loaded
 * typeface is kept in a static field that every instance shares.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Textview to apply the material icons font in it.
 */
public class MaterialIconsTextView extends TextView {

    public MaterialIconsTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public MaterialIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public MaterialIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    /**
     * Static, so the font asset is read at most once per process while it stays set, and all later
     * views reuse it.
     */
    private static Typeface fontMaterialIcons;

    private void setTypeface() {
        if (fontMaterialIcons == null) {
            fontMaterialIcons = Typeface.createFromAsset(getContext().getAssets(), "fonts/materialicons.ttf");
        }
        setTypeface(fontMaterialIcons);
    }
}
