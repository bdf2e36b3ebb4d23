/*
 * Launches the app three times in one test to follow the agreement across starts. The first launch
 * leaves the tutorial for the legal screen and exits by Back, which must call System.exit with
 * status 0 and kill the process. The second checks that Next is enabled only while both boxes are
 * ticked, and that Next stores legal_info_agreed and opens the dashboard. The third goes straight
 * to the dashboard. exitStatus lets Back's exit be seen without ending the test JVM.
 */
package com.quavorio.hkconnectplus.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity;
import com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import standin.StandInServer;

/**
 * The legal agreement: on a fresh install the legal screen follows the tutorial; Back ends the
 * app, Next needs both boxes, stores the agreement and opens the dashboard, and later starts skip
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalAgreementTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void agreementIsAskedUntilGiven() {
        StandInServer.start();
        AppDriver first = AppDriver.launch();
        assertTrue(first.runUntil(() -> first.activity() instanceof SplashScreenActivity, 10000));
        // The cancel action leaves the tutorial, which on a fresh install leads to the legal
        // screen.
        first.click(R.id.cancel_action_ll);
        assertTrue(first.runUntil(() -> first.activity() instanceof LegalInformationActivity, 5000));
        // 0 is the code Back passed to System.exit; -1 would mean exit was never called.
        assertEquals(0, exitStatus(first::back));
        // Besides the exit, the app's own process must be recorded as killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        AppDriver second = AppDriver.launch();
        assertTrue(second.runUntil(() -> second.activity() instanceof LegalInformationActivity, 10000));
        // Neither box is ticked yet, so Next starts disabled.
        assertFalse(second.view(R.id.next_action_button).isEnabled());
        second.click(R.id.eula_layout);
        assertFalse(second.view(R.id.next_action_button).isEnabled());
        second.click(R.id.privacy_layout);
        assertTrue(second.view(R.id.next_action_button).isEnabled());
        // Unticking the EULA box disables Next again, so Next follows both boxes and not just the
        // last tap.
        second.click(R.id.eula_layout);
        assertFalse(second.view(R.id.next_action_button).isEnabled());
        // click returns the driver, so ticking the EULA again and pressing Next chain on one line.
        second.click(R.id.eula_layout).click(R.id.next_action_button);
        assertTrue(second.activity() instanceof DashboardActivity);
        // The stored flag is what lets the third launch skip the legal screen.
        assertTrue(HKConnectPreferences.getBoolean("legal_info_agreed", RuntimeEnvironment.getApplication()));

        AppDriver third = AppDriver.launch();
        assertTrue(third.runUntil(() -> third.activity() instanceof DashboardActivity, 10000));
    }

    /** Runs the action with System.exit refused, and gives the status it was called with. */
    private static int exitStatus(Runnable action) {
        // A one-element array lets the anonymous SecurityManager write the status that the method
        // then returns; it stays -1 if the action never exits.
        int[] status = {-1};
        // The previous manager is kept so the finally block can put it back, whatever the action
        // throws.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so this manager refuses only exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM; the exception unwinds out of the
                // action to the catch below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            // the app ended here
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
