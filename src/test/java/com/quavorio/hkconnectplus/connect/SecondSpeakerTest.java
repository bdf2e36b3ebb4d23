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

/** A second speaker's advertisement: ignored beside a normal main speaker, joined once it links. */
@RunWith(RobolectricTestRunner.class)
public class SecondSpeakerTest {

    @Test
    public void secondSpeakerJoinsOnlyWhenTheMainSpeakerLinks() {
        StandInSpeaker main = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        StandInSpeaker second = new StandInSpeaker("00:11:22:33:44:66", "Kitchen");
        second.role = StandInSpeaker.ROLE_RECEIVER;
        second.index = 1;
        StandInBluetooth.install(main, second);
        AppDriver driver = Speakers.startToDashboard();
        driver.run(3000);
        assertEquals(1, HKDeviceManager.getInstance().getDeviceListSize());
        assertTrue(StandInBluetooth.gatts(second).isEmpty());

        main.role = StandInSpeaker.ROLE_BROADCASTER;
        StandInBluetooth.notifyApp(main, new byte[]{(byte) 0xAA, 0x16, 1, 1});
        assertTrue(driver.runUntil(() -> HKDeviceManager.getInstance().containsDevice(second.address), 20000));
        assertEquals(Speakers.ADDRESS, Speakers.main().getMacKey());
    }
}
