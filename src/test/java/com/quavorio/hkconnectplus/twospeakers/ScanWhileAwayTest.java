package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.quavorio.hkconnectplus.utils.AppEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Linked speakers keep the app scanning; leaving the app stops the scan until it comes back. */
@RunWith(RobolectricTestRunner.class)
public class ScanWhileAwayTest {

    @Test
    public void scanningStaysStoppedWhileTheAppIsAway() {
        TwoSpeakers s = new TwoSpeakers();
        s.start("PARTY", 2, s.first, s.second);

        // the user leaves the app: its screen unbinds the service
        s.driver.service.onUnbind(new Intent(RuntimeEnvironment.getApplication(), AppEventService.class));
        s.driver.run(4000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // back in the app: the service is bound again and scanning resumes
        s.driver.service.onRebind(new Intent(RuntimeEnvironment.getApplication(), AppEventService.class));
        assertTrue(s.driver.runUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000));
    }
}
