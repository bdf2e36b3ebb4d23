/*
 * Walks one launch through every place a legal document opens. On the tutorial's last page the
 * bundled EULA shows, because no fetch has run yet. On the legal screen, after the downloaded EULA
 * file appears and the fetch threads end, the newer EULA and the privacy policy open from their
 * text links. On the more-info screen reached from speaker settings, the EULA, privacy policy and
 * open-source notices open. assertDocument checks each document screen and closes it, and tapLink
 * fires the first ClickableSpan of a text view.
 */
package com.quavorio.hkconnectplus.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity;
import com.quavorio.hkconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.hkconnectplus.ui.activities.PrivacyPolicyActivity;
import com.quavorio.hkconnectplus.ui.activities.PrivacyPolicyNewActivity;
import com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity;
import com.quavorio.hkconnectplus.ui.fragments.NewSettingsMoreInfo;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;
import com.valvidor.sparklemotion.SparkleViewPagerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInBluetooth;
import standin.StandInServer;
import standin.StandInSpeaker;

/**
 * Reading the legal documents: each link opens its screen with its text, from the tutorial's last
 * page, the legal screen and the settings' more-info screen. The stand-in server has a newer EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalDocumentsTest {

    /**
     * Kept in a field so the helper methods act on the same launched app as the test.
     */
    private AppDriver driver;

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void eachLinkOpensItsDocument() {
        // A speaker is installed so the dashboard can show the rename button that the settings
        // part of the test taps.
        StandInBluetooth.install(new StandInSpeaker("00:11:22:33:44:55", "Living Room"));
        StandInServer.start();
        driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 10000));

        // the tutorial's last page, before any fetch: the bundled EULA
        ((SparkleViewPagerLayout) driver.view(R.id.view_pager_layout)).getViewPager().setCurrentItem(2);
        // The pager was moved to index 2, the last page; 300 ms lets that page settle before its
        // EULA link is tapped.
        driver.run(300).click(R.id.eula_tv);
        assertDocument(EulaActivity.class, "END USER LICENSE AGREEMENT\n");
        ((SplashScreenActivity) driver.activity()).OnFinishTutorial();
        // The tutorial is ended by calling the activity directly, and 100 ms lets the app move on
        // to the legal screen.
        driver.run(100);

        // the legal screen, once the newer EULA is downloaded
        assertTrue(driver.runUntil(() -> new File(driver.activity().getFilesDir(), "EULA_JBLConnect_Android.txt").isFile()
                && !LegalFetch.running(), 10000));
        // The new file and no running XmlParse thread together mean the fetch has written the
        // newer EULA, so the text checked next comes from it.
        assertEquals(LegalInformationActivity.class, driver.activity().getClass());
        tapLink(R.id.eula_text);
        // The downloaded EULA names version 1.1.0 in its title, unlike the bundled one checked on
        // the tutorial page.
        assertDocument(EulaActivity.class, "END USER LICENSE AGREEMENT (VERSION 1.1.0)");
        tapLink(R.id.privacy_text);
        assertDocument(PrivacyPolicyActivity.class, "PRIVACY POLICY");
        // Ticking both boxes enables Next, which leaves the legal screen for the dashboard.
        driver.click(R.id.eula_layout).click(R.id.privacy_layout).click(R.id.next_action_button);

        // the settings' more-info screen
        assertTrue(driver.runUntil(() -> driver.view(R.id.speaker_rename_button) != null
                && driver.view(R.id.speaker_rename_button).isShown(), 20000));
        // Settings open from the rename button, and the info icon there leads to
        // NewSettingsMoreInfo.
        driver.click(R.id.speaker_rename_button);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SpeakerRenameFragment, 5000));
        driver.click(R.id.info_icon_image_view);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof NewSettingsMoreInfo, 5000));
        driver.click(R.id.eula_area);
        assertDocument(EulaActivity.class, "END USER LICENSE AGREEMENT (VERSION 1.1.0)");
        driver.click(R.id.privacy_area);
        assertDocument(PrivacyPolicyNewActivity.class, "PRIVACY POLICY");
        driver.click(R.id.open_source_area);
        assertDocument(OpenSourceActivity.class, "OPEN SOURCE NOTICES");
        // Each assertDocument pressed the document's back control, so the dashboard activity is on
        // top again at the end.
        assertTrue(driver.activity() instanceof DashboardActivity);
    }

    /** The document screen on top shows the text; its Back returns. */
    private void assertDocument(Class<?> screen, String start) {
        // The exact class is compared, so a subclass or a different document screen fails.
        assertEquals(screen, driver.activity().getClass());
        String text = ((TextView) driver.view(R.id.document_text)).getText().toString();
        // The full text is the assertion message, so a failure shows what was displayed.
        assertTrue(text, text.startsWith(start));
        // Closing each document returns to the screen beneath it, which the next step of the test
        // relies on.
        driver.click(R.id.document_back);
    }

    /** The user taps the underlined link in the text. */
    private void tapLink(int textId) {
        // Only the first ClickableSpan is fired, so the link must be the first clickable span in
        // the text; calling its onClick acts as the tap.
        TextView text = driver.view(textId);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // 100 ms lets the document activity start before it is checked.
        driver.run(100);
    }
}
