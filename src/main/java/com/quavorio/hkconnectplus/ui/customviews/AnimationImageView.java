package com.quavorio.hkconnectplus.ui.customviews;

import android.widget.ImageView;

/**
 * Frame animation like AnimationContainer, but each frame is set as the view's image instead of
 * its background.
 */
public class AnimationImageView extends AnimationContainer {

    private AnimationImageView(ImageView imageView) {
        super(imageView);
    }

    /**
     * Returns a new animator for the given view; each call gives a separate instance.
     */
    public static AnimationImageView getInstance(ImageView imageView) {
        return new AnimationImageView(imageView);
    }

    @Override
    protected void showFrame(ImageView imageView, int frameResId) {
        imageView.setImageResource(frameResId);
    }
}
