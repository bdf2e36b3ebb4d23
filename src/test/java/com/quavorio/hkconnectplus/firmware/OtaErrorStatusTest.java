/*
 * Checks that a data packet answered with an error status ends the firmware upgrade. The test
 * opens the speaker's details through FirmwareSteps and starts the upgrade. It then waits for the
 * failure screen, checks its message, and checks that the speaker's installed images stay empty.
 * StandInServer is stopped after the test.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DownloadUpgradeFailedFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInSpeaker;

/** The speaker reports an error status for a data packet during the transfer. */
@RunWith(RobolectricTestRunner.class)
public class OtaErrorStatusTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void errorStatusFromTheSpeakerFailsTheUpgrade() {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        speaker.charging = true;
        // The flag makes the speaker reject the next DFU data packet, which is the failure under
        // test. Charging is set first because on a speaker that is not charging, the upgrade
        // button keeps the details screen, as UpgradeUnpluggedTest shows.
        speaker.failNextDfuPacket = true;
        AppDriver app = FirmwareSteps.details(speaker);
        app.click(R.id.upgrade_button);
        // assertTrue fails the test unless the failure fragment is reached within 30000 ms of run
        // time.
        assertTrue(app.runUntil(() -> app.fragment() instanceof DownloadUpgradeFailedFragment, 30000));
        assertTrue(shows(app, "Connection failed"));
        // An empty list shows that the failed transfer left no image on the speaker.
        assertTrue(speaker.installedImages.isEmpty());
    }
}
