/*
 * Starts two linked speakers in party mode and taps stereo, which must set the first speaker to
 * channel 1 and the second to channel 2 and show the left/right labels and the swap button. The
 * swap button then flips the channels, and the model at index 1 reads left. Tapping the left label
 * identifies the speaker now on the left, which is the second one.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stereo mode: left and right for two speakers of one product, the swap, and identify. */
@RunWith(RobolectricTestRunner.class)
public class StereoModeTest {

    @Test
    public void stereoAssignsLeftAndRightSwapFlipsThemAndALabelIdentifiesItsSpeaker() {
        TwoSpeakers s = new TwoSpeakers();
        s.start("PARTY", 2, s.first, s.second);

        s.driver.click(R.id.stereo_imageView);
        assertTrue(s.driver.runUntil(() -> s.first.channel == 1 && s.second.channel == 2, 5000));
        assertEquals("STEREO", DashboardHomeFragment.getCurrentMode());
        assertEquals(View.VISIBLE, s.driver.view(R.id.left_channel_speaker_textView).getVisibility());
        assertEquals(View.VISIBLE, s.driver.view(R.id.stereo_mode_check_imageView).getVisibility());
        // the labels and the swap button rise into their own place, above the footer
        View labels = s.driver.view(R.id.left_right_indicator_layout);
        View swap = s.driver.view(R.id.stereo_mode_check_imageView);
        // getY equals getTop only once any translation is back to 0, so this waits for the rise to
        // finish; a top above 0 shows the labels were laid out.
        assertTrue(s.driver.runUntil(() -> labels.getTop() > 0 && labels.getY() == labels.getTop()
                && swap.getY() == swap.getTop(), 2000));

        s.driver.click(R.id.stereo_mode_check_imageView);
        assertTrue(s.driver.runUntil(() -> s.first.channel == 2 && s.second.channel == 1, 5000));
        assertEquals("LEFT_CHANNEL", HKDeviceManager.getInstance().getJBLDeviceModel(1).getLeftRightNoneChannel());

        // After the swap the left label belongs to the second speaker, so only its identify count
        // rises, to 1.
        s.driver.click(R.id.left_channel_speaker_textView);
        assertTrue(s.driver.runUntil(() -> s.second.identified == 1, 5000));
        assertEquals(0, s.first.identified);
    }
}
