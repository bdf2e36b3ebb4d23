/*
 * Follows the charger rule of the upgrade. On a speaker that is not charging, the upgrade button
 * keeps the details screen and shows a plug-in message. A device-info notification that reports
 * charging lets the plugged-in button start the transfer. A later notification that reports no
 * charging shows the unplugged dialog, whose OK closes it and leads on to RestartFragment.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.RestartFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInServer;
import standin.StandInSpeaker;

/** The upgrade waits for the charger, and an unplug during the transfer asks for it again. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeUnpluggedTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void unpluggedSpeakerShowsTheMessageAndUnplugDuringTheUpgradeShowsTheDialog() {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        AppDriver app = FirmwareSteps.details(speaker);
        app.click(R.id.upgrade_button);
        // charging is never set before this click, so the app must stay on SpeakerDetailFragment.
        assertTrue(app.fragment() instanceof SpeakerDetailFragment);
        assertTrue(shows(app, "A firmware update is ready. Plug the charger into Living Room to continue"));

        speaker.charging = true;
        // The app is told of the new charging state by sending the speaker's device info as a
        // notification.
        StandInBluetooth.notifyApp(speaker, speaker.deviceInfo());
        // Half a second lets the app handle the notification before the plugged-in button is
        // tapped.
        app.run(500);
        app.click(R.id.plugged_in_power_button);
        FirmwareSteps.untilDfuStart(app, speaker);

        speaker.charging = false;
        StandInBluetooth.notifyApp(speaker, speaker.deviceInfo());
        // The dialog's view can exist without being shown, so both a non-null view and isShown are
        // required; the wait is bounded at 2000 ms.
        assertTrue(app.runUntil(() -> app.view(R.id.new_unplugged_ok) != null && app.view(R.id.new_unplugged_ok).isShown(), 2000));
        app.click(R.id.new_unplugged_ok);
        assertFalse(app.view(R.id.new_unplugged_ok) != null && app.view(R.id.new_unplugged_ok).isShown());
        // After OK the flow moves on to RestartFragment within 20000 ms.
        assertTrue(app.runUntil(() -> app.fragment() instanceof RestartFragment, 20000));
    }
}
