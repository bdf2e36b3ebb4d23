/*
 * Gives the second speaker a different product id, so the manager reports stereo as not enabled.
 * The stereo button then opens a three-step tutorial: play music, stereo, and channel setup. Its
 * footer button leads through each step and back to the dashboard, and the second speaker's
 * channel stays at 0.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialPlayMusicFragment;
import com.quavorio.hkconnectplus.ui.fragments.StereoModeTutorialFragment;
import com.quavorio.hkconnectplus.ui.fragments.StereoModeTutorialSetupChannelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stereo needs one product: with two different products the stereo button opens its tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StereoNotAvailableTest {

    @Test
    public void differentProductsOpenTheStereoTutorialBackToTheDashboard() {
        TwoSpeakers s = new TwoSpeakers();
        // Only the product id differs; the roles and index stay as TwoSpeakers sets them.
        s.second.productId = "2016";
        s.start("PARTY", 2, s.first, s.second);
        assertFalse(HKDeviceManager.getInstance().isStereoModeEnabled());

        s.driver.click(R.id.stereo_imageView);
        assertTrue(s.driver.fragment() instanceof PartyModeTutorialPlayMusicFragment);
        assertTrue(s.driver.texts().contains(s.driver.activity().getString(R.string.dashboard_modes_tutorial_capital_stereo_text)));
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof StereoModeTutorialFragment);
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof StereoModeTutorialSetupChannelFragment);
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);
        assertEquals(0, s.second.channel);
    }
}
