/*
 * Opens the tour from speaker settings and checks its pager: three pages, with the EULA link shown
 * only on the last and no cancel control there. Tapping the link opens the EULA activity, and
 * going back returns to the tour. The next button on the last page then leads back to the settings
 * screen.
 */
package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;
import com.quavorio.hkconnectplus.ui.fragments.TutorialFragment;
import com.valvidor.sparklemotion.SparkleViewPagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Take the tour: three pages, the EULA link, the finish. */
@RunWith(RobolectricTestRunner.class)
public class TakeTheTourTest extends SettingsTestBase {

    @Test
    public void takeTheTour() {
        toDashboard();
        openSettings();
        tap(R.id.take_tour_layout);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof TutorialFragment, 5000));
        ViewPager pager = ((SparkleViewPagerLayout) driver.view(R.id.view_pager_layout)).getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, driver.view(R.id.eula_tv).getVisibility());
        // Smooth scrolling off jumps straight to the last page, index 2 of 3; the short run lets
        // the page change update which views are shown.
        pager.setCurrentItem(2, false);
        driver.run(100);
        assertEquals(View.VISIBLE, driver.view(R.id.eula_tv).getVisibility());
        assertEquals(View.GONE, driver.view(R.id.cancel_action_ll).getVisibility());
        tap(R.id.eula_tv);
        assertEquals(EulaActivity.class, driver.activity().getClass());
        // Back from the EULA must return to the tour itself, which the next step needs to find its
        // next button.
        driver.back();
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof TutorialFragment, 5000));
        tap(R.id.next_action_button);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SpeakerRenameFragment, 5000));
    }
}
