/*
 * Shows a speaker image inside a circular ring and runs a frame-by-frame wave animation on a given
 * image view. One of two 31-frame drawable tables is chosen by whether the speaker is marked as
 * master. init inflates circular_speaker_frame_layout into this layout and looks up the speaker,
 * wave, ring and master-animation views once. setIsMaster records the role and restyles the ring,
 * and setFrameLayoutVisibility starts or stops the animation. The role must be set before the
 * animation starts, because setFrameLayoutVisibility picks the frames from isMaster rather than
 * from its own argument.
 */
package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;

public class CircularSpeakerFrameLayout extends FrameLayout {

    /**
     * The speaker image; setSpeakerForeground swaps its drawable and getCustomWidth reports its
     * width.
     */
    private ImageView currentImageView;

    /**
     * Frame drawables 0 to 30, passed to AnimationContainer when isMaster is true.
     */
    private static final int[] FSTANIM = {
            R.drawable.master_wave_blue_0,
            R.drawable.master_wave_blue_1,
            R.drawable.master_wave_blue_2,
            R.drawable.master_wave_blue_3,
            R.drawable.master_wave_blue_4,
            R.drawable.master_wave_blue_5,
            R.drawable.master_wave_blue_6,
            R.drawable.master_wave_blue_7,
            R.drawable.master_wave_blue_8,
            R.drawable.master_wave_blue_9,
            R.drawable.master_wave_blue_10,
            R.drawable.master_wave_blue_11,
            R.drawable.master_wave_blue_12,
            R.drawable.master_wave_blue_13,
            R.drawable.master_wave_blue_14,
            R.drawable.master_wave_blue_15,
            R.drawable.master_wave_blue_16,
            R.drawable.master_wave_blue_17,
            R.drawable.master_wave_blue_18,
            R.drawable.master_wave_blue_19,
            R.drawable.master_wave_blue_20,
            R.drawable.master_wave_blue_21,
            R.drawable.master_wave_blue_22,
            R.drawable.master_wave_blue_23,
            R.drawable.master_wave_blue_24,
            R.drawable.master_wave_blue_25,
            R.drawable.master_wave_blue_26,
            R.drawable.master_wave_blue_27,
            R.drawable.master_wave_blue_28,
            R.drawable.master_wave_blue_29,
            R.drawable.master_wave_blue_30,

    };

    /**
     * Frame drawables 0 to 30, passed to AnimationImageView when isMaster is false.
     */
    private static final int[] SECANIM = {
            R.drawable.slave_wave_white_0,
            R.drawable.slave_wave_white_1,
            R.drawable.slave_wave_white_2,
            R.drawable.slave_wave_white_3,
            R.drawable.slave_wave_white_4,
            R.drawable.slave_wave_white_5,
            R.drawable.slave_wave_white_6,
            R.drawable.slave_wave_white_7,
            R.drawable.slave_wave_white_8,
            R.drawable.slave_wave_white_9,
            R.drawable.slave_wave_white_10,
            R.drawable.slave_wave_white_11,
            R.drawable.slave_wave_white_12,
            R.drawable.slave_wave_white_13,
            R.drawable.slave_wave_white_14,
            R.drawable.slave_wave_white_15,
            R.drawable.slave_wave_white_16,
            R.drawable.slave_wave_white_17,
            R.drawable.slave_wave_white_18,
            R.drawable.slave_wave_white_19,
            R.drawable.slave_wave_white_20,
            R.drawable.slave_wave_white_21,
            R.drawable.slave_wave_white_22,
            R.drawable.slave_wave_white_23,
            R.drawable.slave_wave_white_24,
            R.drawable.slave_wave_white_25,
            R.drawable.slave_wave_white_26,
            R.drawable.slave_wave_white_27,
            R.drawable.slave_wave_white_28,
            R.drawable.slave_wave_white_29,
            R.drawable.slave_wave_white_30,
    };

    private ImageView frameImageView;
    private ImageView masterAnimation;
    private ImageView image;
    /**
     * Each animator is created by setFrameLayoutVisibility and kept so a later call can stop it.
     * Either may be null until then.
     */
    private AnimationContainer animationContainer;
    private AnimationImageView animationImageView;

    /**
     * Set by setIsMaster and read by setFrameLayoutVisibility to pick the animator and the frame
     * table.
     */
    private boolean isMaster;

    public ImageView getMasterAnimation() {
        return masterAnimation;
    }

    public void setMasterAnimation(ImageView masterAnimation) {
        this.masterAnimation = masterAnimation;
    }

    private Context mContext;

    /**
     * Both constructors take an AttributeSet and route to init, so every instance has its child
     * views looked up.
     */
    public CircularSpeakerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CircularSpeakerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }


    private void init(Context context) {

        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.circular_speaker_frame_layout, this);

        currentImageView = findViewById(R.id.ivDevice);
        image = findViewById(R.id.wave_animation);
        // The wave view gets a hardware layer up front. Stopping an animation in
        // setFrameLayoutVisibility switches it back to no layer.
        image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        frameImageView = findViewById(R.id.frame_image_view);
        masterAnimation = findViewById(R.id.master_animation);
        // As a ViewGroup, FrameLayout skips onDraw by default; clearing willNotDraw makes onDraw
        // run.
        setWillNotDraw(false);
    }

    /**
     * With master true, starts the frame animation on the given imageView, which need not be one
     * of this layout's children. With master false, stops whichever animators exist. Example:
     * after setIsMaster(false), calling setFrameLayoutVisibility(true, v) runs the
     * slave_wave_white frames on v through AnimationImageView.
     */
    public void setFrameLayoutVisibility(boolean master, ImageView imageView) {

        if (master) {

            // Both animators are stopped before one is started, so neither repeated calls nor a
            // role switch leave two animators on the same view.
            if (isMaster) {

                if (animationImageView != null) {
                    animationImageView.stop();
                }
                if (animationContainer != null) {
                    animationContainer.stop();
                }
                animationContainer = AnimationContainer.getInstance(imageView);
                animationContainer.addAllFrames(FSTANIM, 30);
                animationContainer.start(imageView.getContext(), false);
            } else {
                if (animationContainer != null) {
                    animationContainer.stop();
                }
                if (animationImageView != null) {
                    animationImageView.stop();
                }
                animationImageView = AnimationImageView.getInstance(imageView);
                animationImageView.addAllFrames(SECANIM, 30);
                animationImageView.start(imageView.getContext(), false);

            }
        } else {

            // The layer type is reset only for an animator that has been created, so calling this
            // before any start changes nothing.
            if (animationContainer != null) {
                image.setLayerType(View.LAYER_TYPE_NONE, null);
                animationContainer.stop();
            }
            if (animationImageView != null) {
                image.setLayerType(View.LAYER_TYPE_NONE, null);
                animationImageView.stop();
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Requesting another draw from inside onDraw keeps the view redrawing every frame while it
        // is attached and visible.
        invalidate();
    }

    public float getCustomWidth() {
        // Returns 0 until the speaker image has been laid out.
        return currentImageView.getWidth();
    }


    public ImageView getCurrentImageView() {
        return currentImageView;
    }

    /**
     * Takes a drawable resource name, not an id, and resolves it in the application's package. An
     * unknown name resolves to 0 and leaves the image empty. Because image and background are
     * cleared first, the earlier drawable is gone even in that case.
     */
    public void setSpeakerForeground(String imageResId) {

        currentImageView.setImageResource(0);
        currentImageView.setBackgroundResource(0);
        currentImageView.setImageResource(getResources().getIdentifier(imageResId, "drawable", HKConnectBaseApplication.getAppContext().getPackageName()));
    }


    public boolean isMaster() {
        return isMaster;
    }

    /**
     * Only a false role changes the ring, to slave_circle_white. Setting true afterwards leaves
     * that background in place.
     */
    public void setIsMaster(boolean isMaster) {

        this.isMaster = isMaster;
        if (!isMaster) {
            Drawable drawable = getResources().getDrawable(R.drawable.slave_circle_white);
            frameImageView.setBackgroundDrawable(drawable);
        }

    }

    public ImageView circularRing() {
        return frameImageView;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
