package com.quavorio.hkconnectplus.legal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import dallenix.st.com.com.controller.net.XmlParse;
import dallenix.st.com.com.views.dialog.XmlData;

/**
 * A legal server whose EULA version has four parts and whose newer privacy policy is missing: the
 * fetch still answers, the EULA is saved, and the privacy policy keeps its stored version.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalFeedVersionsTest {

    /**
     * Created in the test and stopped after it with no delay.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fourPartVersionIsComparedAndAFailedDownloadIsNotStored() throws Exception {
        // Port 0 takes any free port, which is read back into base so the feed's URLs point at
        // this server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        byte[] feed = ("<LegalDocuments>"
                + "<Release name=\"EULA_JBLConnect\" version=\"1.1.0.2\">" + base + "/eula.txt</Release>"
                + "<Release name=\"PrivacyPolicy\" version=\"1.0.1\">" + base + "/privacy.txt</Release>"
                + "</LegalDocuments>").getBytes(StandardCharsets.UTF_8);
        byte[] eula = "END USER LICENSE AGREEMENT\n1.1.0.2\n".getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /legal.xml and /eula.txt have bodies; any other path, /privacy.txt included,
            // gets 404.
            byte[] body = path.equals("/legal.xml") ? feed : path.equals("/eula.txt") ? eula : null;
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();

        Context app = RuntimeEnvironment.getApplication();
        HKConnectPreferences.putString(app, "EULA_JBLConnect", "1.0.0");
        HKConnectPreferences.putString(app, "PrivacyPolicy", "1.0.0");
        CompletableFuture<List<XmlData>> fetched = new CompletableFuture<>();
        XmlParse.INSTANCE.getData(app, base + "/legal.xml", fetched::complete);
        // get throws a TimeoutException if the callback has not run within 30 s.
        List<XmlData> list = fetched.get(30, TimeUnit.SECONDS);

        // The whole four-part string is stored, so all four parts survive parsing.
        assertEquals("1.1.0.2", HKConnectPreferences.getString(app, "EULA_JBLConnect", null));
        assertArrayEquals(eula, Files.readAllBytes(new File(app.getFilesDir(), "EULA_JBLConnect_Android.txt").toPath()));
        // the missing privacy policy is neither stored nor pointed at, so the next fetch tries again
        assertEquals("1.0.0", HKConnectPreferences.getString(app, "PrivacyPolicy", null));
        assertFalse(new File(app.getFilesDir(), "PrivacyPolicy.txt").exists());
        // Index 1 is the feed's second Release entry, the privacy policy.
        assertEquals(base + "/privacy.txt", list.get(1).getUrl());
    }
}
