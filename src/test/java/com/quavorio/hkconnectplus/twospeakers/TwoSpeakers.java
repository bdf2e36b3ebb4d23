package com.quavorio.hkconnectplus.twospeakers;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/** The two stand-in speakers linked by their connect buttons, and the app on its dashboard. */
class TwoSpeakers {

    final StandInSpeaker first = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
    final StandInSpeaker second = new StandInSpeaker("00:11:22:33:44:66", "Kitchen");
    AppDriver driver;

    TwoSpeakers() {
        first.role = StandInSpeaker.ROLE_BROADCASTER;
        second.role = StandInSpeaker.ROLE_RECEIVER;
        second.index = 1;
    }

    /** The user opens the app with the speakers on, until the dashboard shows the mode and that much device info. */
    TwoSpeakers start(String mode, int withInfo, StandInSpeaker... speakers) {
        StandInBluetooth.install(speakers);
        HKConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN", false, RuntimeEnvironment.getApplication());
        AppDriver.grantAll();
        driver = AppDriver.launch(DashboardActivity.class);
        if (!driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && mode.equals(DashboardHomeFragment.getCurrentMode()) && models(false) == speakers.length
                && models(true) == withInfo, 20000)) {
            throw new AssertionError("dashboard not in " + mode + ": " + driver.screen() + " " + DashboardHomeFragment.getCurrentMode());
        }
        return this;
    }

    /** The app's speakers, counting only those whose device info arrived when asked. */
    static int models(boolean withInfo) {
        int count = 0;
        for (HKDeviceModel model : new ArrayList<>(HKDeviceManager.getInstance().deviceEngineModelList.values())) {
            if (!withInfo || model.isRetDevInfosFound()) {
                count++;
            }
        }
        return count;
    }
}
