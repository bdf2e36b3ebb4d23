/*
 * Checks that a speaker that answers the DFU start and then goes silent fails the upgrade. The
 * result must be the same "Connection failed" screen, with no installed image.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.ui.fragments.DownloadUpgradeFailedFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInSpeaker;

/** The speaker answers the DFU start, then no data packet: the app sends each again, 3 times 4 s apart. */
@RunWith(RobolectricTestRunner.class)
public class OtaNoAnswerTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void noAnswerToTheDataPacketsFailsTheUpgrade() {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        speaker.charging = true;
        AppDriver app = FirmwareSteps.untilDfuStart(speaker);
        // One second of run time lets the transfer get under way before the speaker stops
        // answering.
        app.run(1000);
        speaker.answering = false;
        // Three resends 4 s apart take about 12 s, so the 40000 ms limit leaves room for the
        // retries and the failure that follows them.
        assertTrue(app.runUntil(() -> app.fragment() instanceof DownloadUpgradeFailedFragment, 40000));
        assertTrue(shows(app, "Connection failed"));
        assertTrue(speaker.installedImages.isEmpty());
    }
}
