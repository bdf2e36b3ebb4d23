/*
 * Renames the speaker from the dashboard's settings and follows the new name back to the
 * dashboard. The typed name has spaces on both sides, so the stored name shows the trim. Closing
 * the success dialog returns to the settings screen, and its down arrow returns to the dashboard,
 * which must then show the new name.
 */
package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.SettingRenameFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rename from the dashboard: the gear, the name, keyboard Done, the success dialog, the new name. */
@RunWith(RobolectricTestRunner.class)
public class RenameSpeakerTest extends SettingsTestBase {

    @Test
    public void renameFromDashboard() {
        toDashboard();
        openSettings();
        tap(R.id.speaker_name);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SettingRenameFragment, 5000));
        // The surrounding spaces must not reach the speaker: only "Kitchen" is stored.
        rename("  Kitchen  ");
        assertEquals("Kitchen", speaker.name);
        assertTrue(driver.texts().contains("Speaker renamed"));
        driver.click(R.id.custom_alert_got_it);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SpeakerRenameFragment, 5000));
        tap(R.id.down_arrow_image_view);
        // The dashboard and its name label are checked together, so the wait ends only when the
        // label shows the new name.
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && "Kitchen".equals(((TextView) driver.view(R.id.speaker_name)).getText().toString()), 5000));
    }
}
