/*
 * Uses SettingsTestBase to reach speaker settings, then opens more info. It checks that the
 * firmware version asked of the speaker and the app version are shown. It also checks that each of
 * the three legal links opens its document screen and that Back returns to more info.
 */
package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.hkconnectplus.ui.activities.PrivacyPolicyNewActivity;
import com.quavorio.hkconnectplus.ui.fragments.NewSettingsMoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More info: the firmware version asked of the speaker, the app version, the legal links. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest extends SettingsTestBase {

    @Test
    public void moreInfoShowsVersionsAndOpensLegalScreens() {
        toDashboard();
        openSettings();
        // Clearing the model's firmware version means 99.0.0 can only reach the screen from the
        // speaker's reply.
        model().setmFirmwareVersion(null);
        tap(R.id.info_icon_image_view);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof NewSettingsMoreInfo
                && driver.texts().contains("99.0.0"), 5000));
        // The second version text is checked only after the first has arrived, so both are on
        // screen together.
        assertTrue(driver.texts().contains("1.2.3"));
        // links and screens are parallel arrays: the link at index i must open the screen at index
        // i.
        int[] links = {R.id.eula_area, R.id.privacy_area, R.id.open_source_area};
        Class<?>[] screens = {EulaActivity.class, PrivacyPolicyNewActivity.class, OpenSourceActivity.class};
        for (int i = 0; i < links.length; i++) {
            tap(links[i]);
            assertEquals(screens[i], driver.activity().getClass());
            driver.back();
            assertTrue(driver.runUntil(() -> driver.fragment() instanceof NewSettingsMoreInfo, 5000));
        }
    }
}
