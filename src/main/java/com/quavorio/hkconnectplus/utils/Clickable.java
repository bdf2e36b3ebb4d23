package com.quavorio.hkconnectplus.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span that forwards its click to the given listener and draws its text underlined in the given
 * colour. The TextView needs LinkMovementMethod for the click to arrive.
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener mListener;
    private final int mColor;

    public Clickable(View.OnClickListener listener, int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(true);
    }
}
