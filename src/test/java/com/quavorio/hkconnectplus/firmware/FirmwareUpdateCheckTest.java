/*
 * Starts the dashboard with no active network, so no update arrow appears. It then restores the
 * network and sends the connectivity broadcast, after which the arrow appears. Finally it follows
 * the arrow to the details and the release notes.
 */
package com.quavorio.hkconnectplus.firmware;

import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.arrowShown;
import static com.quavorio.hkconnectplus.firmware.FirmwareSteps.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerDetailFragment;
import com.quavorio.hkconnectplus.ui.fragments.WhatsNewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInSpeaker;

/** The update check on the dashboard, without and with network, and what's new. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateCheckTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void noNetworkShowsNoUpdateThenTheNetworkFindsItAndWhatsNewListsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver app = FirmwareSteps.dashboard(new StandInSpeaker("00:11:22:33:44:55", "Living Room"));
        assertTrue(app.runUntil(() -> shows(app, "Living Room"), 20000));
        // A further 5 s after the name shows gives the update check time to run before the arrow
        // is checked.
        app.run(5000);
        assertFalse(arrowShown(app));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The broadcast lets the app react to the restored network, after which the check reaches
        // the server and the arrow appears.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.runUntil(() -> arrowShown(app), 20000));
        app.click(R.id.footer_slide_imageview);
        assertTrue(app.fragment() instanceof SpeakerDetailFragment);
        // 1.0.1 is the version the server's release file offers.
        assertTrue(shows(app, "New firmware available: 1.0.1"));

        app.click(R.id.whats_new_text_view);
        assertTrue(app.fragment() instanceof WhatsNewFragment);
        // What's new loads the notes itself, so the test waits for them instead of checking at
        // once.
        assertTrue(app.runUntil(() -> shows(app, "1. Longer battery life while playing\n2. Faster reconnection"), 10000));
    }
}
