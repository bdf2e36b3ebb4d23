/*
 * Walks the two ways out of the upgrading screen. The cross then Continue must leave
 * UpgradingSpeakerFragment in front. Back then Quit must return to the dashboard, leave no update
 * file behind, and keep the speaker from receiving an image.
 */
package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.UpgradingSpeakerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInSpeaker;

/** X then Continue keeps the upgrade; Back then Quit cancels it, deletes the image and scans again. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCancelTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void continueKeepsTheUpgradeAndQuitCancelsIt() {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        speaker.charging = true;
        AppDriver app = FirmwareSteps.untilDfuStart(speaker);
        app.click(R.id.cross_image_view);
        app.click(R.id.continue_textview);
        // Continue closes the cancel prompt without leaving the upgrade screen.
        assertTrue(app.fragment() instanceof UpgradingSpeakerFragment);

        app.back();
        app.click(R.id.quit_textview);
        // back to scanning, which finds the speaker again
        assertTrue(app.runUntil(() -> app.fragment() instanceof DashboardHomeFragment, 10000));
        // Zero update files shows that Quit deleted the downloaded image.
        assertEquals(0, FirmwareSteps.updateFiles().length);
        // Five more seconds give any transfer still running time to reach the speaker before
        // checking that none did.
        app.run(5000);
        assertTrue(speaker.installedImages.isEmpty());
    }
}
