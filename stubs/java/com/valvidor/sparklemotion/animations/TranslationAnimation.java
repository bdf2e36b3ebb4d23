// Stand-in for the outside SparkleMotion library, written from the app's calls: moves a view from
// a start to an end translation as the pager scrolls across a page range.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

/**
 * Translates a view from (startX, startY) to (endX, endY). With absolute the values are pixels;
 * otherwise they are multiples of the view's width and height.
 */
public class TranslationAnimation {

    private final Page mPage;
    private final float mStartX;
    private final float mStartY;
    private final float mEndX;
    private final float mEndY;
    private final boolean mAbsolute;

    public TranslationAnimation(Page page, float startX, float startY, float endX, float endY,
                                boolean absolute) {
        mPage = page;
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
        mAbsolute = absolute;
    }

    public Page getPage() {
        return mPage;
    }

    /**
     * Sets the translation for a progress from 0 (start) to 1 (end).
     */
    public void animate(View view, float fraction) {
        float x = mStartX + (mEndX - mStartX) * fraction;
        float y = mStartY + (mEndY - mStartY) * fraction;
        if (!mAbsolute) {
            x *= view.getWidth();
            y *= view.getHeight();
        }
        view.setTranslationX(x);
        view.setTranslationY(y);
    }
}
