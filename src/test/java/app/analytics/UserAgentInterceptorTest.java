/*
 * Checks which agent headers UserAgentInterceptor puts on outgoing OkHttp requests by sending one
 * real request to a throwaway loopback HTTP server and reading what it received. The single test
 * steps through three session states in order: no SessionState at all, a fresh session, and a
 * session with a customer id.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.streaming.player.api.SessionState;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentInterceptorTest {

    /**
     * Binds to an ephemeral loopback port (port 0), sends one GET through a client carrying only
     * the interceptor, and returns the captured headers. The one-element array lets the handler
     * lambda hand its result back. Because execute() waits for the 204 response, which has no
     * body, seen[0] is filled before the server stops.
     */
    private Headers headersSent() throws Exception {
        Headers[] seen = new Headers[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor()).build();
        client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/").build())
                .execute().close();
        server.stop(0);
        return seen[0];
    }

    @Test
    public void sendsTheSessionsAgentsElseTheSystemAgent() throws Exception {
        // Clears the SessionState singleton by reflection so the first request goes out with no
        // session, where the expected header is the http.agent system property.
        Field instance = SessionState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("http.agent", "system-agent");
        assertEquals("system-agent", headersSent().getFirst("User-Agent"));

        SessionState.initialize("key", true);
        Headers headers = headersSent();
        assertEquals(SessionState.getInstance().getUserAgent(), headers.getFirst("User-Agent"));
        assertNull(headers.getFirst("X-OTT-Agent"));

        SessionState.getInstance().setCustomerId("42");
        assertEquals("customer/42", headersSent().getFirst("X-OTT-Agent"));
        // Resets the customer id because the session is static and would otherwise carry it into
        // later tests in the same JVM.
        SessionState.getInstance().setCustomerId(null);
    }
}
