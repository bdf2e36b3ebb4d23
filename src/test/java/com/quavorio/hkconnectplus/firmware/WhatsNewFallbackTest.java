/*
 * Runs the details screen with the device set to German and taps the what's-new link. The
 * what's-new file has no German entries, so the fallback release-notes text must appear within
 * 10000 ms.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.StandInSpeaker;

/** What's new on a phone in a language that the what's-new file has no entries for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class WhatsNewFallbackTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void noEntriesForThePhonesLanguageShowTheFallbackText() {
        // Charging is left unset because only the what's-new link is used.
        AppDriver app = FirmwareSteps.details(new StandInSpeaker("00:11:22:33:44:55", "Living Room"));
        app.click(R.id.whats_new_text_view);
        assertTrue(app.runUntil(() -> shows(app, "No release notes are available for this update."), 10000));
    }
}
