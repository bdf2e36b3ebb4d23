package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;

/**
 * TextView that draws in the app's bundled font, keeping the text style set in XML. Without the
 * font asset it keeps the default typeface.
 */
public class CustomFontTextView extends TextView {

    private static final String FONT_FILE = "Roboto-Regular.ttf";

    public CustomFontTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // getOpenSansTypeface returns null when the font or the application context is missing.
        Typeface typeface = HKConnectBaseApplication.getOpenSansTypeface(FONT_FILE);
        if (typeface != null) {
            Typeface current = getTypeface();
            setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
