package com.quavorio.hkconnectplus.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Newer documents: the stand-in server publishes EULA 1.1.0 over the bundled 1.0.0; a user who
 * agreed before gets it downloaded into the app's files and is asked again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalNewerDocumentsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void newerDocumentIsDownloadedAndAskedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an install whose user has seen the tutorial and agreed to the bundled documents
        HKConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN", false, app);
        HKConnectPreferences.setBoolean("legal_info_agreed", true, app);
        StandInServer.start();
        AppDriver driver = AppDriver.launch();
        // the app routes by the stored agreement without waiting: the dashboard, or the legal screen
        // when the fetch has already cleared the agreement
        assertTrue(driver.runUntil(() -> driver.activity() instanceof DashboardActivity
                || driver.activity() instanceof LegalInformationActivity, 10000));

        byte[] published = Files.readAllBytes(new File(StandInServer.ROOT, "legal/EULA_JBLConnect_Android.txt").toPath());
        File eula = new File(app.getFilesDir(), "EULA_JBLConnect_Android.txt");
        assertTrue(driver.runUntil(() -> eula.isFile() && !LegalFetch.running(), 10000));
        assertFalse(HKConnectPreferences.getBoolean("legal_info_agreed", app));
        assertTrue(Arrays.equals(published, Files.readAllBytes(eula.toPath())));
        assertEquals("1.1.0", HKConnectPreferences.getString(app, "EULA_JBLConnect", null));
        // the privacy policy is published at the bundled version: not downloaded
        assertFalse(new File(app.getFilesDir(), "PrivacyPolicy.txt").exists());

        AppDriver next = AppDriver.launch();
        assertTrue(next.runUntil(() -> next.activity() instanceof LegalInformationActivity, 10000));
    }
}
