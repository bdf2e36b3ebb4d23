/*
 * Walks through the pairing help. With no speaker installed, the scanning screen shows its
 * how-to-pair button, and tapping it opens the help pager. The got-it text is checked on page
 * index 2, and tapping it returns to scanning.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.HelpToConnectBLEDeviceFragment;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBluetooth;

@RunWith(RobolectricTestRunner.class)
public class PairingHelpTest {

    @Test
    public void howToPairOpensTheHelpPagerAndGotItReturns() {
        StandInBluetooth.install();
        AppDriver driver = Speakers.start();
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof ScanningBLEDeviceFragment
                && driver.view(R.id.how_to_pair_button).isShown(), 20000));
        driver.click(R.id.how_to_pair_button);
        assertTrue(driver.fragment() instanceof HelpToConnectBLEDeviceFragment);

        // Index 2 is the third page. The 200 ms run lets the page change, and any visibility
        // change it triggers, take effect before the check.
        driver.<ViewPager>view(R.id.speaker_view_pager).setCurrentItem(2);
        driver.run(200);
        assertTrue(driver.view(R.id.got_it_text_view).getVisibility() == View.VISIBLE);
        driver.click(R.id.got_it_text_view);
        assertTrue(driver.fragment() instanceof ScanningBLEDeviceFragment);
    }
}
