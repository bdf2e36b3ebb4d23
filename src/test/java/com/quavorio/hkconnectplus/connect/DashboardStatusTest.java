/*
 * Sets the speaker's model, battery level and four-part firmware version before connecting, then
 * reads them back from the dashboard. It checks the name label, the speaker icon's drawable
 * resource, the battery bar's progress and colour, and the firmware string held by the main
 * speaker.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class DashboardStatusTest {

    @Test
    public void dashboardShowsNameIconBatteryAndFirmware() {
        StandInSpeaker speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        // Model 2 is the value paired with the red speaker icon asserted below.
        speaker.modelId = 2;
        speaker.batteryPercent = 80;
        // Four parts are sent, but only the first three, "2.3.4", are expected in the version
        // string the app builds.
        speaker.firmwareVersion = new int[]{2, 3, 4, 1};
        StandInBluetooth.install(speaker);
        AppDriver driver = Speakers.startToDashboard();

        assertEquals("Living Room", driver.<TextView>view(R.id.speaker_name).getText().toString());
        ImageView icon = driver.view(R.id.single_speaker_imageView);
        assertEquals(R.drawable.speaker_icon_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ProgressBar battery = driver.view(R.id.single_speaker_battery_progressBar);
        assertEquals(80, battery.getProgress());
        assertEquals(R.drawable.progressbar_blue, shadowOf(battery.getProgressDrawable()).getCreatedFromResId());
        // Polled for up to 20 s instead of read once, so the check doesn't depend on the version
        // arriving before the dashboard appears.
        assertTrue(driver.runUntil(() -> "2.3.4".equals(Speakers.main().getmFirmwareVersion()), 20000));
    }
}
