/*
 * Checks that cancelling an upgrade whose DFU start was never answered also ends that start's
 * resend. The test keeps a reference to the upgrade operation and quits. It then lets the speaker
 * answer again and runs past the first resend. Finally it requires a result code other than
 * OTA_FAIL.
 */
package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertNotEquals;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.StandInSpeaker;

/** Back then Quit while the DFU start is unanswered ends its resend: no failure comes 10 s later. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCancelResendTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void quitBeforeTheStartIsAnsweredReportsNoFailureLater() {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        speaker.charging = true;
        AppDriver app = FirmwareSteps.details(speaker);
        // The speaker stops answering before the click, so the DFU start written by the upgrade
        // stays unanswered.
        speaker.answering = false;
        app.click(R.id.upgrade_button);
        FirmwareSteps.untilDfuStart(app, speaker);
        // The operation is read from the fragment's private field before Back and Quit leave that
        // fragment, so its result can still be checked afterwards.
        FirmwareUpgradeOperation upgrade = ReflectionHelpers.getField(app.fragment(), "firmwareUpgradeOperation");

        app.back();
        app.click(R.id.quit_textview);
        speaker.answering = true;
        // the first resend is due 10 s after the start was written
        app.run(12000);
        // OTA_FAIL here would mean the resend ran after Quit and reported a failure anyway.
        assertNotEquals(ResultCode.OTA_FAIL, upgrade.getResult().getResultCode());
    }
}
