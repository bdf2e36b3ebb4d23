/*
 * Launches the app fresh and checks the first-run path: the welcome activity, then the splash
 * activity with its three-page pager, with the FIRST_TIME_RUN preference true. Leaving the
 * tutorial, by the last page's next button or by the X on page 0 or 1, leaves the splash and sets
 * the preference to false. A later launch then skips the splash. The helpers read that preference
 * and get the ViewPager out of the custom pager layout.
 */
package com.quavorio.hkconnectplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity;
import com.quavorio.hkconnectplus.ui.activities.WelcomeActivity;

import com.valvidor.sparklemotion.SparkleViewPagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First start: the splash, then the three-page tutorial, which X or "Get started" leaves for good.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private static boolean firstTimeRun() {
        // The default of true makes an unset preference count as a first run.
        return HKConnectPreferences.getFirstTimeLaunchBoolean("FIRST_TIME_RUN", RuntimeEnvironment.getApplication(), true);
    }

    private static ViewPager pager(AppDriver driver) {
        return ((SparkleViewPagerLayout) driver.view(R.id.view_pager_layout)).getViewPager();
    }

    @Test
    public void splashThenTutorialThenGetStartedLeadsOnAndLaterStartsSkipIt() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.activity() instanceof WelcomeActivity);
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 10000));
        assertTrue(firstTimeRun());

        // Jumps to the last page without animation; the run lets the page change show the EULA
        // link.
        pager(driver).setCurrentItem(2, false);
        driver.run(100);
        assertEquals(View.VISIBLE, driver.view(R.id.eula_tv).getVisibility());
        driver.click(R.id.next_action_button);
        assertFalse(driver.activity() instanceof SplashScreenActivity);
        assertFalse(firstTimeRun());

        AppDriver again = AppDriver.launch();
        // A second launch in the same test waits past the welcome screen, then must not land on
        // the splash, because the preference is now false.
        assertTrue(again.runUntil(() -> !(again.activity() instanceof WelcomeActivity), 10000));
        assertFalse(again.activity() instanceof SplashScreenActivity);
    }

    @Test
    public void xOnTheFirstTwoPagesLeadsOn() {
        for (int page = 0; page < 2; page++) {
            // Each pass sets the preference back to true, since the previous pass's X set it to
            // false.
            HKConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN", true, RuntimeEnvironment.getApplication());
            AppDriver driver = AppDriver.launch();
            assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 10000));
            pager(driver).setCurrentItem(page, false);
            driver.run(100);
            // The X is checked on pages 0 and 1 only; the last page shows the EULA link and its
            // next button instead.
            assertEquals(View.VISIBLE, driver.view(R.id.cancel_action_ll).getVisibility());
            driver.click(R.id.cancel_action_ll);
            assertFalse(driver.activity() instanceof SplashScreenActivity);
            assertFalse(firstTimeRun());
        }
    }

    @Test
    public void eulaLinkOnTheLastPageOpensTheEula() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 10000));
        pager(driver).setCurrentItem(2, false);
        driver.run(100);
        // The EULA opens from the splash tutorial as it does from the settings tour.
        driver.click(R.id.eula_tv);
        assertTrue(driver.activity() instanceof EulaActivity);
    }
}
