/*
 * Checks when WidgetRegistry.fetchShows passes a content API response to its listener, and the
 * query string that the fetch sends. Each call to fetchAnswered starts a new loopback HTTP server
 * and points the "content.api.url" property at it. It then fetches, waits for the server to
 * answer, and drains the main looper so a posted callback can run. The server's handler records
 * the decoded query in asked, which the date test checks. tearDown stops the last server and
 * clears the property.
 */
package org.ralvevia.app.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRegistryTest {

    private HttpServer server;
    private String asked;

    @After
    public void tearDown() {
        // This is the server from the last fetchAnswered call; clearing the property keeps later
        // tests from using its address.
        server.stop(0);
        System.clearProperty("content.api.url");
    }

    /** What reaches the listener when the content API answers with this status and body. */
    private List<String> fetchAnswered(int status, String body) throws Exception {
        // The handler releases this permit after it writes the body, so the test waits for the
        // request itself. The listener may rightly never be called, so it cannot be what the test
        // waits on.
        Semaphore answered = new Semaphore(0);
        // Port 0 lets the system pick a free port, so each call gets a new server on loopback.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body goes out with its exact byte length whatever the status, so the 202 and 500
            // cases still carry valid JSON.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            answered.release();
        });
        server.start();
        System.setProperty("content.api.url", "http://127.0.0.1:" + server.getAddress().getPort());

        List<String> heard = new ArrayList<>();
        WidgetRegistry.fetchShows(RuntimeEnvironment.getApplication(), (result, code) -> heard.add(code + " " + result));
        // Fails the test if no request arrives within ten seconds.
        assertEquals(true, answered.tryAcquire(10, TimeUnit.SECONDS));
        // Fifty rounds of idling plus a 10 ms sleep give a late listener call about half a second
        // to land; cases that expect no call get the same wait before the list is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stopped here so that the next call in the same test can start its own server.
        server.stop(0);
        return heard;
    }

    @Test
    public void onlyOkOrCreatedJsonReachesTheListener() throws Exception {
        // Each entry is "code result"; the result has lost the body's space, so the listener gets
        // the JSON written back out, not the raw text.
        assertEquals(List.of("1 {\"results\":{}}"), fetchAnswered(200, "{\"results\": {}}"));
        assertEquals(List.of("1 {\"results\":{}}"), fetchAnswered(201, "{\"results\": {}}"));
        // Status 202 is also 2xx, but only 200 and 201 count.
        assertEquals(List.of(), fetchAnswered(202, "{\"results\": {}}"));
        assertEquals(List.of(), fetchAnswered(200, "not json"));
        assertEquals(List.of(), fetchAnswered(500, "{\"results\": {}}"));
    }

    @Test
    public void dateIsAskedForInAsciiDigitsWhateverTheLocale() throws Exception {
        // Today's date is built before the locale changes, with US formatting: for example
        // "03/07/2025".
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            fetchAnswered(200, "{}");
        } finally {
            // The default locale is restored even if the fetch throws, so later tests run under
            // the usual locale.
            Locale.setDefault(locale);
        }
        // The query must hold exactly these two parameters, in this order, with the date in ASCII
        // digits even though the ar-EG locale was the default.
        assertEquals("startDate=" + today + "&request_source=MobileApp", asked);
    }
}
