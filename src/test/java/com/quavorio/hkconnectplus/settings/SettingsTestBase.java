package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity;
import com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;


import standin.StandInBluetooth;
import standin.StandInSpeaker;

/**
 * What the speaker settings tests share: the app launched with the stand-in speaker up to the
 * dashboard, then the gear. Each test class runs in its own JVM, as the app keeps its links in
 * singletons.
 */
public abstract class SettingsTestBase {

    protected final StandInSpeaker speaker = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
    protected AppDriver driver;

    /** Launches the app as a user does and waits for the dashboard with the speaker's name. */
    protected void toDashboard() {
        // a version newer than any update, so no update screen takes over
        speaker.firmwareVersion = new int[]{99, 0, 0, 1};
        StandInBluetooth.install(speaker);
        driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 20000));
        ((SplashScreenActivity) driver.activity()).OnFinishTutorial();
        driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                || driver.activity() instanceof LegalInformationActivity, 20000);
        if (driver.activity() instanceof LegalInformationActivity) {
            // the legal check asks: the user checks both boxes, then taps "Next"
            driver.click(R.id.eula_layout).click(R.id.privacy_layout).click(R.id.next_action_button);
        }
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && driver.texts().contains(speaker.name) && model() != null && model().isRetDevInfosFound(), 40000));
    }

    protected static HKDeviceModel model() {
        return HKDeviceManager.getInstance().getMainDeviceEngineModel();
    }

    /** Taps a view of the shown fragment (the screen it replaced may still be leaving). */
    protected void tap(int id) {
        driver.fragment().getView().findViewById(id).performClick();
        driver.run(100);
    }

    protected void rename(String typed) {
        EditText field = driver.view(R.id.speaker_name_edit_text);
        field.setText(typed);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        driver.run(500);
    }

    protected void openSettings() {
        driver.click(R.id.speaker_rename_button);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SpeakerRenameFragment, 5000));
    }

    protected boolean highlighted(int id) {
        return ((TextView) driver.fragment().getView().findViewById(id)).getCurrentTextColor()
                == driver.activity().getResources().getColor(R.color.upgrading_color);
    }
}
