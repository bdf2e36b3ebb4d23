/*
 * Builds the circular speaker view on its own, without the app, and drives its wave animation on
 * the main looper. It runs as a non-master for 200 ms, then switches to master. The frame shown
 * 100 ms later must still be the same drawable 300 ms after that, so the earlier animation must no
 * longer change frames.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.quavorio.hkconnectplus.ui.customviews.CircularSpeakerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The wave animation around a linked speaker's circle: blue for the master, white for the other. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerWavesTest {

    @Test
    public void becomingMasterStopsTheWhiteWaves() {
        CircularSpeakerFrameLayout speaker = new CircularSpeakerFrameLayout(RuntimeEnvironment.getApplication(), null);
        ImageView waves = speaker.getImage();
        speaker.setIsMaster(false);
        speaker.setFrameLayoutVisibility(true, waves);
        // idleFor moves the paused main looper's clock forward, running the frame changes posted
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        speaker.setIsMaster(true);
        speaker.setFrameLayoutVisibility(true, waves);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable whiteFrame = waves.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(whiteFrame, waves.getDrawable());
    }
}
