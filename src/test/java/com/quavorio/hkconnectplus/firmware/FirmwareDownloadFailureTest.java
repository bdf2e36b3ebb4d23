/*
 * Drives the app from the speaker details to the download failure screen twice: first through a
 * stored image that fails its MD5 check, then through a stopped server. It then checks that Retry,
 * once the server is back, moves on to the upgrade progress.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DownloadUpgradeFailedFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerDetailFragment;
import com.quavorio.hkconnectplus.ui.fragments.UpgradingSpeakerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;
import standin.StandInSpeaker;

/** A stored image whose MD5 differs, then the server gone: the download fails, with Retry and X. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadFailureTest {

    /**
     * The tests start the server through FirmwareSteps, so it is stopped here even when an
     * assertion fails midway.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void badMd5AndDownloadFailedShowTheFailureWithRetryAndX() throws Exception {
        StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
        speaker.charging = true;
        AppDriver app = FirmwareSteps.details(speaker);
        // Named the way the download stores release 1.0.1, md5 then version, but its content does
        // not match that md5.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Update/36f95216f4ac83dcc7ff4329b2c490cc_1.0.1_.dfu");
        Files.write(stored.toPath(), "VERSION 1.0.1\nbroken\n".getBytes());
        app.click(R.id.upgrade_button);
        assertTrue(app.runUntil(() -> app.fragment() instanceof DownloadUpgradeFailedFragment, 20000));
        assertTrue(shows(app, "Download failed"));
        assertTrue(app.view(R.id.retry_button).isShown() && app.view(R.id.cross_image_view).isShown());
        // The failed file is removed, leaving the update folder empty.
        assertEquals(0, FirmwareSteps.updateFiles().length);

        // X, then quit, leaves the failure screen and returns to the speaker details.
        app.click(R.id.cross_image_view);
        app.click(R.id.quit_textview);
        assertTrue(app.runUntil(() -> app.fragment() instanceof SpeakerDetailFragment, 5000));

        StandInServer.stop();
        app.click(R.id.upgrade_button);
        assertTrue(app.runUntil(() -> app.fragment() instanceof DownloadUpgradeFailedFragment, 20000));
        StandInServer.start();
        // Retry after restarting the server switches to the upgrading screen at once, and the
        // transfer reaches 50% while no image has been installed yet.
        app.click(R.id.retry_button);
        assertTrue(app.fragment() instanceof UpgradingSpeakerFragment);
        assertTrue(app.runUntil(() -> shows(app, "50%"), 20000));
        assertTrue(speaker.installedImages.isEmpty());
    }
}
