package com.quavorio.hkconnectplus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Objects;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

/**
 * The start command (see README): runs the app from its launcher as a user does, with the
 * stand-in speaker, and prints each screen it reaches with its visible texts; pictures of the
 * screens go to target/screens. -Dbluetooth=off starts it with Bluetooth off and no speaker;
 * -Dspeakers=2 with a second speaker linked to the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private String lastScreen;
    private int shown;

    @Test
    public void start() {
        if (!"off".equals(System.getProperty("bluetooth"))) {
            StandInSpeaker first = new StandInSpeaker("00:11:22:33:44:55", "Living Room");
            if ("2".equals(System.getProperty("speakers"))) {
                // a second speaker linked to the first by their connect buttons
                StandInSpeaker second = new StandInSpeaker("00:11:22:33:44:66", "Kitchen");
                first.role = StandInSpeaker.ROLE_BROADCASTER;
                second.role = StandInSpeaker.ROLE_RECEIVER;
                second.index = 1;
                StandInBluetooth.install(first, second);
            } else {
                StandInBluetooth.install(first);
            }
        }
        standin.StandInServer.start();
        AppDriver driver = AppDriver.launch();
        for (int second = 0; second < Integer.getInteger("seconds", 30); second++) {
            driver.run(1000);
            report(driver);
            if (driver.activity() instanceof com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity) {
                // the user swipes through the tutorial, then taps "Get started"
                android.support.v4.view.ViewPager pager = ((com.valvidor.sparklemotion.SparkleViewPagerLayout)
                        driver.view(R.id.view_pager_layout)).getViewPager();
                for (int page = 1; page < 3; page++) {
                    pager.setCurrentItem(page);
                    driver.run(1000);
                    report(driver);
                }
                driver.click(R.id.next_action_button);
            }
            if (driver.activity() instanceof com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity) {
                // the user checks both boxes, then taps "Next"
                driver.click(R.id.eula_layout).click(R.id.privacy_layout);
                report(driver);
                driver.click(R.id.next_action_button);
            }
        }
        // the screen as it stands at the end, with what the speaker reported since
        lastScreen = null;
        report(driver);
    }

    private void report(AppDriver driver) {
        String screen = driver.screen() + " " + driver.texts();
        if (!Objects.equals(screen, lastScreen)) {
            lastScreen = screen;
            System.out.println("SCREEN " + driver.screen());
            System.out.println("  TEXTS " + driver.texts());
            driver.picture(new File("target/screens/" + (++shown) + "-" + driver.screen().replace(" / ", "-") + ".png"));
        }
    }
}
