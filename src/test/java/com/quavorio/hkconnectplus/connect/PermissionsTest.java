/*
 * Covers the user refusing the runtime prompts. Denied permissions and a location setting left off
 * both end with no activity and no main speaker. A third test checks that the location dialog
 * comes back when location is off as the user returns to the app.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void deniedPermissionsEndTheApp() {
        StandInBluetooth.install(new StandInSpeaker(Speakers.ADDRESS, "Living Room"));
        // Denied in the shadow package manager so the app's permission check fails and it has to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver driver = Speakers.start();
        // Set right after start. The driver answers prompts only inside run, so even the app's
        // first request gets PERMISSION_DENIED in every slot.
        driver.allowPermissions = false;
        assertTrue(driver.runUntil(() -> driver.activity() == null, 10000));
        assertNull(Speakers.main());
    }

    @Test
    public void locationLeftOffEndsTheApp() {
        StandInBluetooth.install(new StandInSpeaker(Speakers.ADDRESS, "Living Room"));
        AppDriver.grantAll();
        // With GPS off the app finds location off; the 500 ms run below gives its dialog time to
        // appear.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppDriver driver = Speakers.start();
        // With allowLocation false, when the app opens the location settings the driver leaves GPS
        // off and returns RESULT_CANCELED, so the app still finds location off.
        driver.allowLocation = false;
        driver.run(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(() -> driver.activity() == null, 10000));
        assertNull(Speakers.main());
    }

    @Test
    public void locationPromptComesAgainWhenLocationIsOffOnReturn() {
        StandInBluetooth.install();
        AppDriver.grantAll();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppDriver driver = Speakers.start();
        // Here allowLocation stays true, so when the location settings are opened the driver turns
        // GPS on and scanning can begin.
        driver.run(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof ScanningBLEDeviceFragment, 5000));

        // GPS is switched off while the activity is stopped, so the check made on return finds it
        // off and must show the dialog again.
        driver.leaveAndReturn(() -> shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
