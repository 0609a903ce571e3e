/*
 * Stand-in for the playback analytics collector (its server cannot be reached from here): a small
 * HTTP server on 127.0.0.1 that accepts GET /pixel.gif and records each query. It answers
 * 204, or the status it is told to answer with, as a collector that refuses pixels would.
 */
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectorServer implements AutoCloseable {

    private final HttpServer server;
    private final List<Map<String, String>> pixels = new ArrayList<>();
    private volatile int answerStatus = 204;

    public CollectorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pixel.gif", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (pixels) {
                    pixels.add(parse(exchange.getRequestURI().getRawQuery()));
                }
                exchange.sendResponseHeaders(answerStatus, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return params;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The queries received so far, oldest first. */
    public List<Map<String, String>> getPixels() {
        synchronized (pixels) {
            return new ArrayList<>(pixels);
        }
    }

    public void setAnswerStatus(int status) {
        answerStatus = status;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
