/*
 * Starts the app with the adapter off and checks that the Bluetooth-disabled screen appears. It
 * then switches the adapter on and checks that the app moves to the dashboard and gets the
 * speaker's device info, with no user step in between.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.ui.fragments.BluetoothDisabledFragment;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOffTest {

    @Test
    public void bluetoothOffScreenThenScanningWhenItComesOn() {
        StandInBluetooth.install(new StandInSpeaker(Speakers.ADDRESS, "Living Room"));
        StandInBluetooth.setEnabled(false);
        AppDriver driver = Speakers.start();
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof BluetoothDisabledFragment, 10000));

        // The 30 s limit leaves room for scanning, connecting and the device-info exchange after
        // the adapter comes on.
        StandInBluetooth.setEnabled(true);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && Speakers.main().isRetDevInfosFound(), 30000));
    }
}
