/*
 * Binds StandInServer.PORT itself with a socket that accepts and then closes every connection, so
 * the app's legal fetch reaches the port but gets no answer. Once the fetch has connected and its
 * threads are gone, the legal screen's EULA link must show the bundled text. Agreeing must then
 * reach the dashboard and store the agreement, with the EULA version left at 1.0.0 and no
 * downloaded file.
 */
package com.quavorio.hkconnectplus.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity;
import com.quavorio.hkconnectplus.ui.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * The legal server unreachable: its port drops every connection, the fetch fails, and the bundled
 * documents stand; the agreement works as usual.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalServerUnreachableTest {

    /**
     * Set by holdPort and closed after the test; closing it makes accept throw, which ends the
     * accepting thread.
     */
    private ServerSocket port;

    @After
    public void release() throws IOException {
        port.close();
    }

    @Test
    public void bundledDocumentsAreUsed() throws Exception {
        // Counts the connections the port accepted, so the test can wait until the fetch has tried
        // at least once.
        AtomicInteger fetches = new AtomicInteger();
        holdPort(fetches);
        Context app = RuntimeEnvironment.getApplication();
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SplashScreenActivity, 10000));
        driver.click(R.id.cancel_action_ll);
        assertTrue(driver.runUntil(() -> driver.activity() instanceof LegalInformationActivity, 5000));
        // A connection proves the fetch ran, and no XmlParse frame on any thread shows it has
        // finished; both are needed before the bundled text is checked.
        assertTrue(driver.runUntil(() -> fetches.get() > 0 && !LegalFetch.running(), 10000));

        TextView link = driver.view(R.id.eula_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // 100 ms lets EulaActivity start after the link's onClick.
        driver.run(100);
        assertEquals(EulaActivity.class, driver.activity().getClass());
        String text = ((TextView) driver.view(R.id.document_text)).getText().toString();
        // The newline right after the heading matches the bundled text, whose title carries no
        // version, unlike the downloaded 1.1.0 EULA.
        assertTrue(text, text.startsWith("END USER LICENSE AGREEMENT\n"));
        driver.click(R.id.document_back);

        driver.click(R.id.eula_layout).click(R.id.privacy_layout).click(R.id.next_action_button);
        assertTrue(driver.activity() instanceof DashboardActivity);
        // Half a second lets the agreement be written before the preferences are read.
        driver.run(500);
        assertTrue(HKConnectPreferences.getBoolean("legal_info_agreed", app));
        // The version still reads 1.0.0 and no EULA file exists, so nothing from the failed fetch
        // was stored.
        assertEquals("1.0.0", HKConnectPreferences.getString(app, "EULA_JBLConnect", null));
        assertFalse(new File(app.getFilesDir(), "EULA_JBLConnect_Android.txt").exists());
    }

    /** Takes the server's port (once no other run holds it) and closes each connection unanswered. */
    private void holdPort(AtomicInteger connections) throws InterruptedException {
        // Loops until the bind succeeds, retrying every 500 ms while another run holds the port;
        // there is no limit, so a port that is never freed stalls the test.
        while (port == null) {
            try {
                // Binds on localhost with a backlog of 50 pending connections.
                port = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("localhost"));
            } catch (IOException busy) {
                Thread.sleep(500);
            }
        }
        new Thread(() -> {
            while (true) {
                // try-with-resources closes each connection as soon as it is counted, so the
                // client sees it drop with no reply.
                try (Socket connection = port.accept()) {
                    connections.incrementAndGet();
                } catch (IOException closed) {
                    // accept throws once release closes the socket, which ends this thread.
                    return;
                }
            }
        }).start();
    }
}
