/*
 * Stand-in for the video API behind SessionState (its server cannot be reached from here): a small
 * HTTP server on 127.0.0.1 that answers from a data file it is given. The data file holds
 * "videos" (id -> the video's JSON) and "streams" (path -> {url, playable}, or {status} to refuse);
 * "{base}" in it stands for this server's address. Files beside the data file are served under
 * /media/. Every API request must carry an Authorization header.
 */
package videoapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class VideoApiServer implements AutoCloseable {

    private final HttpServer server;
    private final Path folder;
    private final JsonObject data;

    public VideoApiServer(Path dataFile) throws IOException {
        folder = dataFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        data = new JsonParser().parse(text.replace("{base}", getBaseUrl())).getAsJsonObject();
        server.createContext("/videos/", exchange -> answer(exchange, "videos", exchange.getRequestURI().getPath().substring("/videos/".length())));
        server.createContext("/streams/", exchange -> answer(exchange, "streams", exchange.getRequestURI().getPath()));
        server.createContext("/media/", this::answerMedia);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, String table, String key) throws IOException {
        JsonElement entry = data.has(table) ? data.getAsJsonObject(table).get(key) : null;
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, "application/json", "{\"message\": \"missing API key\"}".getBytes(StandardCharsets.UTF_8));
        } else if (entry == null) {
            send(exchange, 404, "application/json", "{\"message\": \"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else if (entry.isJsonObject() && entry.getAsJsonObject().has("status")) {
            send(exchange, entry.getAsJsonObject().get("status").getAsInt(), "application/json", entry.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", entry.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerMedia(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            String type = file.toString().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "no media".getBytes(StandardCharsets.UTF_8));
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
