/*
 * Counts the version requests that a StandInSpeaker receives while the dashboard is shown, and
 * checks that none arrive after the party screen replaces it.
 */
package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialPlayMusicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/** The dashboard asks the speaker for its firmware version while it is shown, and only then. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionPollingTest {

    /**
     * volatile, so each increment made in answer is seen by the runUntil checks whatever thread
     * answer runs on.
     */
    private volatile int versionRequests;

    @Test
    public void dashboardStopsAskingForTheVersionWhenLeft() {
        // a speaker that gets the version requests but does not answer them
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room") {
            @Override
            public synchronized List<byte[]> answer(byte[] command) {
                // Byte 1 is the command byte; 0x41 requests are counted and get no reply at all.
                if (command.length > 1 && command[1] == 0x41) {
                    versionRequests++;
                    return new ArrayList<>();
                }
                return super.answer(command);
            }
        };
        StandInBluetooth.install(speaker);
        AppDriver app = AppDriver.launch(DashboardActivity.class);
        // At least one request must arrive before leaving, so the later equality is not met
        // trivially.
        assertTrue(app.runUntil(() -> app.fragment() instanceof DashboardHomeFragment && versionRequests > 0, 30000));

        app.click(R.id.party_imageView);
        assertTrue(app.fragment() instanceof PartyModeTutorialPlayMusicFragment);
        int asked = versionRequests;
        // the dashboard asks every 7 s while shown
        app.run(8000);
        assertEquals(asked, versionRequests);
    }
}
