/*
 * Links two speakers on channels 1 and 2 and taps the party button twice. The first tap comes
 * while the second speaker reports audio source 0, and its channel stays at 2. The second tap
 * comes after it reports source 3 and sets both channels to 0, which the model at index 1 reads as
 * NONE_CHANNEL.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;

/** Party mode: the party button puts both linked speakers on both channels while both play. */
@RunWith(RobolectricTestRunner.class)
public class PartyModeTest {

    @Test
    public void partyButtonSetsBothChannelsToNoneOnlyWhileBothSpeakersPlay() {
        TwoSpeakers s = new TwoSpeakers();
        s.first.channel = 1;
        s.second.channel = 2;
        s.start("PARTY", 2, s.first, s.second);

        s.second.audioSource = 0;
        // The changed audio source reaches the app only through a fresh device-info frame notified
        // on the speaker's open links.
        StandInBluetooth.notifyApp(s.second, s.second.deviceInfo());
        // The 200 ms run lets the frame be handled before the tap, and the 1000 ms run gives any
        // channel change time to happen.
        s.driver.run(200).click(R.id.party_imageView).run(1000);
        assertEquals(2, s.second.channel);
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);

        s.second.audioSource = 3;
        StandInBluetooth.notifyApp(s.second, s.second.deviceInfo());
        s.driver.run(200).click(R.id.party_imageView);
        assertTrue(s.driver.runUntil(() -> s.first.channel == 0 && s.second.channel == 0, 5000));
        assertEquals("NONE_CHANNEL", HKDeviceManager.getInstance().getJBLDeviceModel(1).getLeftRightNoneChannel());
        assertEquals("PARTY", DashboardHomeFragment.getCurrentMode());
    }
}
