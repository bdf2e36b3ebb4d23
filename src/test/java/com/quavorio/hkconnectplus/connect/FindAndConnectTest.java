/*
 * Checks that scanning filters by product id. With an id the app doesn't accept, the scanning
 * screen stays up for 5 more seconds and no GATT link is opened. Once the speaker's product id
 * changes to 2015 during the same scan, the app connects, reaches the dashboard and shows the
 * speaker's address and name.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class FindAndConnectTest {

    @Test
    public void scanningIgnoresAnUnknownProductThenFindsThePlayingSpeaker() {
        StandInSpeaker speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        speaker.productId = "9999";
        StandInBluetooth.install(speaker);
        AppDriver driver = Speakers.start();
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof ScanningBLEDeviceFragment, 10000));
        driver.run(5000);
        assertTrue(driver.fragment() instanceof ScanningBLEDeviceFragment);
        // An empty list shows the app never tried to connect to the rejected speaker.
        assertTrue(StandInBluetooth.gatts(speaker).isEmpty());

        // Changed while the app keeps scanning, so the same running scan must pick the speaker up
        // without a restart.
        speaker.productId = "2015";
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && Speakers.main() != null && Speakers.main().isRetDevInfosFound(), 30000));
        assertEquals(Speakers.ADDRESS, Speakers.main().getMacKey());
        assertEquals("Living Room", driver.<android.widget.TextView>view(R.id.speaker_name).getText().toString());
    }
}
