/*
 * STAND-IN: the update, what's-new and legal servers, which can't be reached here. A small HTTP
 * server on this machine (localhost:8089, where the shipped data file's URLs and
 * LegalConstants.legalUrl point) that serves the files of stubs/server, with Content-Length and
 * Last-Modified. Not part of the app; see README.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StandInServer {

    public static final int PORT = 8089;
    public static final File ROOT = new File("stubs/server");
    private static HttpServer server;

    /** Starts serving; waits up to a minute while another run holds the port. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
                break;
            } catch (BindException e) {
                if (attempt == 120) {
                    throw new IllegalStateException("port " + PORT + " stays busy", e);
                }
                sleep();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.createContext("/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(ROOT.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
