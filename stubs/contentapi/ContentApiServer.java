/*
 * Stand-in for the widget content API (its server cannot be reached from here): a small HTTP server
 * on 127.0.0.1 that answers the home content request from a data file it is given and serves the
 * images in that file's folder. The data file maps each date (MM/dd/yyyy) to the "results" object
 * of that day; "{base}" in it stands for this server's address.
 */
package contentapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class ContentApiServer implements AutoCloseable {

    private final HttpServer server;
    private final Path folder;
    private final JsonObject days;

    public ContentApiServer(Path dataFile) throws IOException {
        folder = dataFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        days = new JsonParser().parse(data.replace("{base}", getBaseUrl())).getAsJsonObject();
        server.createContext("/api/content/home/getbydate", this::answerContent);
        server.createContext("/images/", this::answerImage);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerContent(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        if (exchange.getRequestHeaders().getFirst("sc_apikey") == null) {
            send(exchange, 401, "text/plain", "missing sc_apikey".getBytes(StandardCharsets.UTF_8));
        } else if (!"MobileApp".equals(query.get("request_source")) || !days.has(String.valueOf(query.get("startDate")))) {
            send(exchange, 404, "text/plain", "no content".getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject body = new JsonObject();
            body.add("results", days.get(query.get("startDate")));
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/images/".length())).normalize();
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
