/*
 * Plays a frame-by-frame splash animation and then opens SplashScreenActivity. onCreate loads the
 * 72 frame drawables into an AnimationContainer and starts a background thread. That thread sleeps
 * STARTING_INTERVAL ms, starts the animation and sends an empty message to the handler. The
 * handler, created in onResume, posts a runnable ENDING_INTERVAL ms later that launches the
 * tutorial and finishes, so the handoff comes about 3.5 s after creation. The thread relies on
 * onResume having assigned handler before its 400 ms sleep ends. A back press removes the pending
 * runnable, and pause and destroy stop the animation.
 */
package com.quavorio.hkconnectplus.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.customviews.AnimationContainer;

/**
 * Welcome screen that plays the splash animation before opening the tutorial
 */


public class WelcomeActivity extends Activity {

    // Animation Array Resource Image Id's
    public static final int[] SPLASHIMGRES = {R.drawable.splash_sequence_00,
            R.drawable.splash_sequence_01,
            R.drawable.splash_sequence_02,
            R.drawable.splash_sequence_03,
            R.drawable.splash_sequence_04,
            R.drawable.splash_sequence_05,
            R.drawable.splash_sequence_06,
            R.drawable.splash_sequence_07,
            R.drawable.splash_sequence_08,
            R.drawable.splash_sequence_09,
            R.drawable.splash_sequence_10,
            R.drawable.splash_sequence_11,
            R.drawable.splash_sequence_12,
            R.drawable.splash_sequence_13,
            R.drawable.splash_sequence_14,
            R.drawable.splash_sequence_15,
            R.drawable.splash_sequence_16,
            R.drawable.splash_sequence_17,
            R.drawable.splash_sequence_18,
            R.drawable.splash_sequence_19,
            R.drawable.splash_sequence_20,
            R.drawable.splash_sequence_21,
            R.drawable.splash_sequence_22,
            R.drawable.splash_sequence_23,
            R.drawable.splash_sequence_24,
            R.drawable.splash_sequence_25,
            R.drawable.splash_sequence_26,
            R.drawable.splash_sequence_27,
            R.drawable.splash_sequence_28,
            R.drawable.splash_sequence_29,
            R.drawable.splash_sequence_30,
            R.drawable.splash_sequence_31,
            R.drawable.splash_sequence_32,
            R.drawable.splash_sequence_33,
            R.drawable.splash_sequence_34,
            R.drawable.splash_sequence_35,
            R.drawable.splash_sequence_36,
            R.drawable.splash_sequence_37,
            R.drawable.splash_sequence_38,
            R.drawable.splash_sequence_39,
            R.drawable.splash_sequence_40,
            R.drawable.splash_sequence_41,
            R.drawable.splash_sequence_42,
            R.drawable.splash_sequence_43,
            R.drawable.splash_sequence_44,
            R.drawable.splash_sequence_45,
            R.drawable.splash_sequence_46,
            R.drawable.splash_sequence_47,
            R.drawable.splash_sequence_48,
            R.drawable.splash_sequence_49,
            R.drawable.splash_sequence_50,
            R.drawable.splash_sequence_51,
            R.drawable.splash_sequence_52,
            R.drawable.splash_sequence_53,
            R.drawable.splash_sequence_54,
            R.drawable.splash_sequence_55,
            R.drawable.splash_sequence_56,
            R.drawable.splash_sequence_57,
            R.drawable.splash_sequence_58,
            R.drawable.splash_sequence_59,
            R.drawable.splash_sequence_60,
            R.drawable.splash_sequence_61,
            R.drawable.splash_sequence_62,
            R.drawable.splash_sequence_63,
            R.drawable.splash_sequence_64,
            R.drawable.splash_sequence_65,
            R.drawable.splash_sequence_66,
            R.drawable.splash_sequence_67,
            R.drawable.splash_sequence_68,
            R.drawable.splash_sequence_69,
            R.drawable.splash_sequence_70,
            R.drawable.splash_sequence_71
    };

    // Animation Starting interval
    public static final int STARTING_INTERVAL = 400;

    // Animation Ending interval
    public static final int ENDING_INTERVAL = 3100;

    // Thread Handler
    private Handler handler;

    // Run time executable
    private Runnable runnable;

    // Animation collection image view
    private ImageView splashImageView;

    //Animation Container
    private AnimationContainer animationContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before setContentView here, unlike in the tutorial
        // activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        splashImageView = findViewById(R.id.splash_animation);
        // The container is obtained for the splash ImageView and given every frame in order, from
        // 00 to 71.
        animationContainer = AnimationContainer.getInstance(splashImageView);
        animationContainer.addAllFrames(SPLASHIMGRES, 30);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Delays the start of the animation by 400 ms; an interrupt ends the thread
                    // without starting the animation or sending the message.
                    Thread.sleep(STARTING_INTERVAL);
                    ImageView imageView = splashImageView;
                    // The field is copied to a local and null-checked because onDestroy sets
                    // splashImageView to null, which can happen while this thread sleeps.
                    if (null != imageView && null != imageView.getContext()) {
                        animationContainer.start(imageView.getContext(), true);
                    }
                    AppLogger.i("com.quavorio.hkconnectplus.ui.activities called");
                    // The message is handled on the thread whose looper the handler was created
                    // with, and that handler then schedules the handoff.
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    // Quit silently
                }
            }
        });
        thread.start();
    }


    /** Opens the tutorial screen and closes this one */
    private void afterWelcomeScreen() {

        // Opens the tutorial; finishing afterwards takes this screen off the back stack, so
        // pressing back from the tutorial does not replay the splash.
        Intent splashScreenActivityIntent = new Intent(WelcomeActivity.this, SplashScreenActivity.class);

        startActivity(splashScreenActivityIntent);

        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The runnable and handler are recreated on each resume; onBackPressed removes callbacks
        // of whichever runnable is current.
        runnable = new Runnable() {
            @Override
            public void run() {
                afterWelcomeScreen();
            }
        };
        // The no-argument Handler binds to the looper of the thread running onResume, the main
        // thread, so the handoff runs on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A user who backed out before this message came does not get the tutorial.
                if (!isFinishing()) {
                    // Calls postDelayed on this same handler, so the tutorial opens
                    // ENDING_INTERVAL ms (3100) after the message arrives.
                    postDelayed(runnable, ENDING_INTERVAL);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The container is null-checked before stop() is called.
        if(null!=animationContainer) {
            animationContainer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the runnable after going back cancels a handoff that is already queued, so the
        // tutorial does not open after the user has left.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != animationContainer) {
            animationContainer.stop();
        }
        // Clears the view's background drawable and drops the field, and the background thread
        // checks for that null before starting the animation.
        splashImageView.setBackground(null);
        splashImageView = null;
    }
}
