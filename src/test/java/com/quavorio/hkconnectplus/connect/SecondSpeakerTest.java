/*
 * Installs two advertising speakers, the second marked as a receiver with index 1, starts the app
 * up to the dashboard and checks that only the first becomes a managed device and the main one.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/** A second speaker's advertisement is ignored beside a main speaker in the normal role. */
@RunWith(RobolectricTestRunner.class)
public class SecondSpeakerTest {

    @Test
    public void secondSpeakerIsIgnoredBesideANormalMainSpeaker() {
        StandInSpeaker main = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        StandInSpeaker second = new StandInSpeaker("00:11:22:33:44:66", "Kitchen");
        // The receiver role and index 1 set this advertisement apart from the main speaker's.
        second.role = StandInSpeaker.ROLE_RECEIVER;
        second.index = 1;
        StandInBluetooth.install(main, second);
        AppDriver driver = Speakers.startToDashboard();
        // The extra 3 s gives a late scan result time to be handled before the checks.
        driver.run(3000);
        assertEquals(1, HKDeviceManager.getInstance().getDeviceListSize());
        // No GATT connection was ever opened to the second speaker.
        assertTrue(StandInBluetooth.gatts(second).isEmpty());
        assertEquals(Speakers.ADDRESS, Speakers.main().getMacKey());
    }
}
