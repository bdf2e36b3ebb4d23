/*
 * The second speaker does not answer, so only one of the two models gets its device info. Tapping
 * stereo then shows the reconnect dialog naming that speaker, and neither the mode nor the first
 * speaker's channel changes.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stereo needs device info from both speakers: without it the reconnect dialog names the speaker. */
@RunWith(RobolectricTestRunner.class)
public class StereoNotReadyTest {

    @Test
    public void missingDeviceInfoShowsTheReconnectDialog() {
        TwoSpeakers s = new TwoSpeakers();
        // Its GATT link never reports connected, which is why start waits for two models but only
        // one with info.
        s.second.answering = false;
        s.start("PARTY", 1, s.first, s.second);

        s.driver.click(R.id.stereo_imageView);
        assertTrue(s.driver.texts().contains(s.driver.activity().getString(R.string.speaker_rename_no_ble_title)));
        assertTrue(String.join(" ", s.driver.texts()).contains("Kitchen"));
        assertEquals("PARTY", DashboardHomeFragment.getCurrentMode());
        assertEquals(0, s.first.channel);
    }
}
