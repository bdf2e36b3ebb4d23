package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerDetailFragment;
import com.quavorio.hkconnectplus.ui.fragments.UpgradingSpeakerFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInBluetooth;
import standin.StandInServer;
import standin.StandInSpeaker;

/** Steps that the firmware tests share: the dashboard with the stand-ins, the details, the upgrade. */
final class FirmwareSteps {

    static AppDriver dashboard(StandInSpeaker speaker) {
        StandInBluetooth.install(speaker);
        StandInServer.start();
        return AppDriver.launch(DashboardActivity.class);
    }

    static boolean arrowShown(AppDriver app) {
        return app.fragment() instanceof DashboardHomeFragment
                && app.view(R.id.footer_slide_imageview).getVisibility() == View.VISIBLE;
    }

    /** The dashboard shows the update arrow; tapping it opens the speaker details. */
    static AppDriver details(StandInSpeaker speaker) {
        AppDriver app = dashboard(speaker);
        // the arrow comes with the update check; the battery and charging come with the device info
        assertTrue(app.runUntil(() -> arrowShown(app)
                && HKDeviceManager.getInstance().getMainDeviceEngineModel().isRetDevInfosFound(), 40000));
        app.click(R.id.footer_slide_imageview);
        assertTrue(app.runUntil(() -> app.fragment() instanceof SpeakerDetailFragment, 5000));
        return app;
    }

    /** Update now, then waits for the DFU start command: its data packets follow 3 s after the reply. */
    static AppDriver untilDfuStart(StandInSpeaker speaker) {
        AppDriver app = details(speaker);
        app.click(R.id.upgrade_button);
        return untilDfuStart(app, speaker);
    }

    static AppDriver untilDfuStart(AppDriver app, StandInSpeaker speaker) {
        assertTrue(app.fragment() instanceof UpgradingSpeakerFragment);
        assertTrue(app.runUntil(() -> {
            byte[] written = shadowOf(StandInBluetooth.gatts(speaker).get(0)).getLatestWrittenBytes();
            return written != null && written[1] == 0x43;
        }, 30000));
        return app;
    }

    static boolean shows(AppDriver app, String text) {
        return String.join("\n", app.texts()).contains(text);
    }

    static File[] updateFiles() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Update").listFiles();
    }
}
