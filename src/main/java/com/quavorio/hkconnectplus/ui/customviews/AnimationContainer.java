package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Frame animation of an ImageView: each frame is set as the view's background in turn. Frames
 * advance on the main looper with postDelayed, so start may be called from any thread.
 */
public class AnimationContainer {

    private final WeakReference<ImageView> mImageViewRef;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int[] mFrames;
    private int mInterval;
    private int mIndex;
    private boolean mOneShot;
    private volatile boolean mRunning;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView imageView = mImageViewRef.get();
            if (!mRunning || imageView == null || mFrames == null || mFrames.length == 0) {
                mRunning = false;
                return;
            }
            showFrame(imageView, mFrames[mIndex]);
            mIndex++;
            if (mIndex >= mFrames.length) {
                // A one-shot animation stops on its last frame; otherwise it loops.
                if (mOneShot) {
                    mRunning = false;
                    return;
                }
                mIndex = 0;
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    protected AnimationContainer(ImageView imageView) {
        mImageViewRef = new WeakReference<>(imageView);
    }

    /**
     * Returns a new animator for the given view; each call gives a separate instance.
     */
    public static AnimationContainer getInstance(ImageView imageView) {
        return new AnimationContainer(imageView);
    }

    /**
     * Replaces the frames, played in array order, each shown for interval milliseconds.
     */
    public void addAllFrames(int[] frames, int interval) {
        mFrames = frames;
        mInterval = interval;
    }

    /**
     * Starts from the first frame. With oneShot the last frame stays shown; otherwise the frames
     * loop until stop. A call while running is ignored.
     */
    public void start(Context context, boolean oneShot) {
        if (mRunning) {
            return;
        }
        mOneShot = oneShot;
        mIndex = 0;
        mRunning = true;
        mHandler.post(mFrameRunnable);
    }

    /**
     * Stops at the current frame and drops any pending frame.
     */
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mFrameRunnable);
    }

    /**
     * Draws one frame; the frame is the view's background.
     */
    protected void showFrame(ImageView imageView, int frameResId) {
        imageView.setBackgroundResource(frameResId);
    }
}
