package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void deniedPermissionsEndTheApp() {
        StandInBluetooth.install(new StandInSpeaker(Speakers.ADDRESS, "Living Room"));
        AppDriver driver = Speakers.start();
        driver.allowPermissions = false;
        assertTrue(driver.runUntil(() -> driver.activity() == null, 10000));
        assertNull(Speakers.main());
    }

    @Test
    public void locationLeftOffEndsTheApp() {
        StandInBluetooth.install(new StandInSpeaker(Speakers.ADDRESS, "Living Room"));
        AppDriver driver = Speakers.start();
        driver.allowLocation = false;
        assertTrue(driver.runUntil(() -> driver.activity() == null, 10000));
        assertNull(Speakers.main());
    }
}
