/*
 * A TextView subclass that adds no behaviour of its own; its three constructors only pass their
 * arguments on, so it can be named in XML layouts and built in code.
 */
package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the instruction text of the transparent dashboard overlay.
 */
public class TextViewWithImagesBottom extends TextView {

    public TextViewWithImagesBottom(Context context) {
        super(context);
    }

    public TextViewWithImagesBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImagesBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
