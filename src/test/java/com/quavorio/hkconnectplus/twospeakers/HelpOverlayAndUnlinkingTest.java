/*
 * Starts two linked speakers in party mode and opens the help overlay three times, closing it a
 * different way each time: its got-it button, a tap on its main layout, and unlinking the second
 * speaker. The unlink sets the second speaker's role to normal and has the first speaker notify
 * the app that speaker 1 was removed. The app must then drop to single-device mode with only the
 * first speaker shown.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/** The help overlay over the dashboard, and unlinking the second speaker, which also closes it. */
@RunWith(RobolectricTestRunner.class)
public class HelpOverlayAndUnlinkingTest {

    /**
     * The overlay is looked up by its fragment tag; a fragment found that way must also be added
     * to count as shown.
     */
    private static boolean overlayShown(TwoSpeakers s) {
        Fragment overlay = s.driver.activity().getFragmentManager().findFragmentByTag("TransparentDashboardFragment");
        return overlay != null && overlay.isAdded();
    }

    @Test
    public void overlayClosesOnGotItOnATapAndOnUnlinkingWhichDropsTheSecondSpeaker() {
        TwoSpeakers s = new TwoSpeakers();
        s.start("PARTY", 2, s.first, s.second);

        s.driver.click(R.id.tutorial_imageView);
        assertTrue(overlayShown(s));
        assertTrue(s.driver.texts().contains(s.driver.activity().getString(R.string.transparent_screen_party_text)));
        s.driver.click(R.id.got_it_btn);
        assertFalse(overlayShown(s));

        s.driver.click(R.id.tutorial_imageView);
        s.driver.click(R.id.main_layout);
        assertFalse(overlayShown(s));

        s.driver.click(R.id.tutorial_imageView);
        assertTrue(overlayShown(s));
        s.second.role = StandInSpeaker.ROLE_NORMAL;
        StandInBluetooth.notifyApp(s.first, StandInSpeaker.speakerRemoved(1));
        // The model count drops to one as soon as the notification is handled, before the looper
        // runs; the overlay and the dashboard change only during the run that follows.
        assertEquals(1, TwoSpeakers.models(false));
        s.driver.run(1500);
        assertFalse(overlayShown(s));
        assertEquals("SINGLE_DEVICE", DashboardHomeFragment.getCurrentMode());
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);
        assertFalse(s.driver.texts().contains("Kitchen"));
        assertTrue(s.driver.texts().contains("Living Room"));
        // the right slot no longer holds the unlinked speaker
        assertNotEquals(s.second.address, HKDeviceManager.getInstance().getJBLDeviceModel(1).getMacKey());
    }
}
