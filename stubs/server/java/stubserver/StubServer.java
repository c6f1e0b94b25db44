// Replacement for the servers the app talks to (catalog GraphQL API, app resources, web pages), which can't be had
// here. It answers on loopback from its data folder (stubs/server/data), computing each answer from that data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class StubServer {
    private final HttpServer server;
    private final File data;
    private final String baseUrl;

    private StubServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/graphql", this::graphql);
        server.createContext("/resources.zip", exchange -> send(exchange, 200, "application/zip", zip(new File(data, "resources"))));
        server.createContext("/", this::file);
        server.start();
    }

    /** Starts the server on loopback at [port], answering from the data folder [data]. */
    public static StubServer start(int port, File data) throws IOException {
        return new StubServer(port, data);
    }

    public void stop() {
        server.stop(0);
    }

    private void graphql(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject result = new JsonObject();
        String query = request.get("query").getAsString();
        if (query.contains("appConfigState")) {
            JsonObject data = new JsonObject();
            data.add("appConfigState", appConfigState());
            result.add("data", data);
        } else if (query.contains("issue(")) {
            JsonObject data = new JsonObject();
            data.add("issue", issue(request.getAsJsonObject("variables").get("issueId").getAsString()));
            result.add("data", data);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "unknown query");
            JsonArray errors = new JsonArray();
            errors.add(error);
            result.add("errors", errors);
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The app's state from app_status.json: available (with the app config), locked or update required. */
    private JsonObject appConfigState() throws IOException {
        JsonObject status = JsonParser.parseString(Files.readString(new File(data, "app_status.json").toPath())).getAsJsonObject();
        JsonObject state = new JsonObject();
        switch (status.get("status").getAsString()) {
            case "locked":
                state.addProperty("type", 1);
                state.add("reason", status.get("reason"));
                return state;
            case "update_required":
                state.addProperty("type", 2);
                state.add("url", status.get("updateUrl"));
                return state;
            default:
                JsonObject resources = new JsonObject();
                resources.addProperty("url", baseUrl + "resources.zip");
                resources.addProperty("lastModified", lastModified(new File(data, "resources")));
                JsonObject config = status.getAsJsonObject("config");
                config.add("resourcesConfig", resources);
                state.addProperty("type", 0);
                state.add("config", config);
                return state;
        }
    }

    /** The issue [issueId] of the catalog in catalog/issues.json, or null. */
    private com.google.gson.JsonElement issue(String issueId) throws IOException {
        JsonArray issues = JsonParser.parseString(Files.readString(new File(data, "catalog/issues.json").toPath())).getAsJsonArray();
        for (var issue : issues) {
            if (issue.getAsJsonObject().get("id").getAsString().equals(issueId)) return issue;
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(data, "web"), exchange.getRequestURI().getPath());
        if (file.isFile()) {
            send(exchange, 200, file.getName().endsWith(".html") ? "text/html" : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long lastModified(File dir) throws IOException {
        try (var paths = Files.walk(dir.toPath())) {
            return paths.mapToLong(path -> path.toFile().lastModified()).max().orElse(0);
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); var paths = Files.walk(dir.toPath())) {
            for (var path : (Iterable<java.nio.file.Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
