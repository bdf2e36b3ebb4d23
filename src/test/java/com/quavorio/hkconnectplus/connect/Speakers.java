package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;

/** What the connect tests share: a later start of the app (tutorial seen) up to the dashboard. */
final class Speakers {

    static final String ADDRESS = "00:11:22:33:44:55";

    private Speakers() {
    }

    /** The app started from the dashboard, as each start after the tutorial reaches it. */
    static AppDriver start() {
        return AppDriver.launch(DashboardActivity.class);
    }

    static AppDriver startToDashboard() {
        AppDriver driver = start();
        assertTrue(driver.screen(), driver.runUntil(() -> driver.fragment() instanceof DashboardHomeFragment
                && main() != null && main().isRetDevInfosFound(), 30000));
        return driver;
    }

    static HKDeviceModel main() {
        return HKDeviceManager.getInstance().getMainDeviceEngineModel();
    }
}
