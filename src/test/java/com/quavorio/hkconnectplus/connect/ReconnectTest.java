/*
 * Checks recovery when the speaker doesn't answer. With answering off, the app connects but never
 * gets device info, and shows its can't-connect dialog within 60 s. The speaker is made to answer
 * again before the dialog's button is tapped, so the retry reaches the dashboard, the dialog goes
 * away and exactly one GATT link stays open.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    @Test
    public void cantConnectDialogAndOkReconnects() {
        StandInSpeaker speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        speaker.answering = false;
        StandInBluetooth.install(speaker);
        AppDriver driver = Speakers.start();
        // The title is read from resources, so the check matches the app's own text for the
        // current locale.
        String title = RuntimeEnvironment.getApplication().getString(R.string.cant_connect_title);
        assertTrue(driver.runUntil(() -> driver.texts().contains(title), 60000));
        assertFalse(Speakers.main().isRetDevInfosFound());

        // Turned back on before the tap, so the new attempt finds a speaker that answers.
        speaker.answering = true;
        driver.click(R.id.custom_alert_got_it);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && Speakers.main().isRetDevInfosFound(), 30000));
        assertFalse(driver.texts().contains(title));
        // the earlier attempt's link is closed, so only the new one is open
        assertEquals(1, StandInBluetooth.gatts(speaker).stream().filter(g -> !shadowOf(g).isClosed()).count());
    }
}
