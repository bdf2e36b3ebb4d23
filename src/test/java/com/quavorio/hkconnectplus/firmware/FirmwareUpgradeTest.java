/*
 * Runs a full upgrade through the UI: the download from the local server, the transfer to the
 * StandInSpeaker with its progress, the restart screen, then a return to the dashboard where no
 * update is left. It checks that the installed image equals the server file byte for byte and that
 * the update folder ends empty.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.arrowShown;
import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.RestartFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.StandInSpeaker;

/** The upgrade from the dashboard: download, transfer with progress, restart, then no update left. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void upgradeInstallsTheImageAndTheRestartedSpeakerIsUpToDate() throws Exception {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        // The speaker reports charging in its device info, which details waits for before the
        // upgrade starts.
        speaker.charging = true;
        AppDriver app = FirmwareSteps.details(speaker);
        app.click(R.id.upgrade_button);
        List<String> progress = new ArrayList<>();
        // Each poll records a progress text once. Polling stops when RestartFragment replaces the
        // upgrading screen, so the transfer's intermediate values are collected, and 50% must be
        // among them.
        assertTrue(app.runUntil(() -> {
            String shown = app.fragment() instanceof RestartFragment ? null
                    : ((android.widget.TextView) app.view(R.id.upgrading_progress_text_view_value)).getText().toString();
            if (shown != null && !progress.contains(shown)) {
                progress.add(shown);
            }
            return shown == null;
        }, 60000));
        assertTrue(progress.contains("50%"));
        assertTrue(app.runUntil(() -> shows(app, "Your speaker is up to date. Firmware version 1.0.1"), 60000));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update/firmware_2015.dfu")), speaker.installedImages.get(0));
        // After the upgrade the update folder holds no files.
        assertEquals(0, FirmwareSteps.updateFiles().length);

        app.click(R.id.get_started_button);
        assertTrue(app.runUntil(() -> app.fragment() instanceof DashboardHomeFragment, 10000));
        // 5 s gives the dashboard's update check time to run; with 1.0.1 installed it finds
        // nothing newer, so no arrow shows.
        app.run(5000);
        assertFalse(arrowShown(app));
    }
}
