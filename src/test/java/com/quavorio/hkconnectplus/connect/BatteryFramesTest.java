/*
 * Drives the dashboard's battery bar from frames the speaker pushes without being asked. Each
 * report sets the speaker's level and charging flag, sends its device-info frame to the app and
 * lets 200 ms pass. The bar's progress and the drawable resource it was built from are then
 * checked. The sequence crosses the colour bands, shows a low reading raised on the bar while the
 * main speaker keeps the true percent, and covers level values picked for their encoded byte.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/** Device-info frames the speaker sends on its own: each battery level band and charging case. */
@RunWith(RobolectricTestRunner.class)
public class BatteryFramesTest {

    /**
     * Set at the start of the test and shared with the helpers below, so the helpers work only
     * after the dashboard is reached.
     */
    private StandInSpeaker speaker;
    private AppDriver driver;

    @Test
    public void deviceInfoFramesSetBatteryColourAndCharging() {
        speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        StandInBluetooth.install(speaker);
        driver = Speakers.startToDashboard();

        // The band edges checked in order: 25, 30 and 16 are orange, 31 and 68 are blue, and 8 and
        // 0 are red.
        report(25, false);
        assertBar(25, R.drawable.progressbar_orange);
        report(30, false);
        assertBar(30, R.drawable.progressbar_orange);
        report(31, false);
        assertBar(31, R.drawable.progressbar_blue);
        report(16, true);
        assertBar(16, R.drawable.progressbar_orange);
        assertTrue(Speakers.main().isChargingState());
        // a low reading is drawn as 15, so the bar never looks empty
        report(8, false);
        assertBar(15, R.drawable.progressbar_red);
        assertEquals(8, Speakers.main().getBatteryPercent());
        assertFalse(Speakers.main().isChargingState());
        // 128 alone is 0 % and unplugged
        report(0, true);
        assertEquals(0, Speakers.main().getBatteryPercent());
        assertFalse(Speakers.main().isChargingState());
        assertBar(15, R.drawable.progressbar_red);
        // levels whose byte is 09, or 44 as the battery tag itself
        report(9, false);
        assertEquals(9, Speakers.main().getBatteryPercent());
        report(68, false);
        assertBar(68, R.drawable.progressbar_blue);
    }

    /**
     * The fields are set first so the frame that notifyApp delivers carries the new values. The
     * 200 ms run lets the main looper hand the frame to the app and update the bar.
     */
    private void report(int percent, boolean charging) {
        speaker.batteryPercent = percent;
        speaker.charging = charging;
        StandInBluetooth.notifyApp(speaker, speaker.deviceInfo());
        driver.run(200);
    }

    /**
     * Compares the resource id that the progress drawable was created from, read through
     * Robolectric's drawable shadow, because a drawable object can't be compared to an id
     * directly.
     */
    private void assertBar(int progress, int drawable) {
        ProgressBar battery = driver.view(R.id.single_speaker_battery_progressBar);
        assertEquals(progress, battery.getProgress());
        assertEquals(drawable, shadowOf(battery.getProgressDrawable()).getCreatedFromResId());
    }
}
