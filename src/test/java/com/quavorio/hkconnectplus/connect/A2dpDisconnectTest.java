/*
 * Checks that losing the speaker's audio link clears the app's speaker list and brings back the
 * scanning screen. The test reaches the dashboard with one speaker, drops that speaker's A2DP
 * connection, then sends the adapter's connection-state broadcast with STATE_DISCONNECTED so the
 * app's receiver reacts.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class A2dpDisconnectTest {

    @Test
    public void a2dpDisconnectDropsTheSpeakerAndReturnsToScanning() {
        StandInSpeaker speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        StandInBluetooth.install(speaker);
        AppDriver driver = Speakers.startToDashboard();

        StandInBluetooth.disconnectA2dp(speaker);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
        // Both conditions must hold at the same poll. runUntil checks them every 100 ms of driven
        // time and returns false after 10 s, which fails the assertion.
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof ScanningBLEDeviceFragment
                && HKDeviceManager.getInstance().getDeviceListSize() == 0, 10000));
    }
}
