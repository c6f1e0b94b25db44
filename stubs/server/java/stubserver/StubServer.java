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
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        server.createContext("/content/", this::contentPackage);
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

    private static final Pattern ROOT_FIELD = Pattern.compile("\\{\\s*(\\w+)");

    /**
     * The catalog GraphQL API: answers the query's root field from the data; a failure (such as missing data) is
     * answered as a GraphQL error.
     */
    private void graphql(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject variables = request.has("variables") ? request.getAsJsonObject("variables") : new JsonObject();
        // Only the first word after the query's first opening brace is read as the root field, and
        // arguments come only from the variables. A GraphQL server runs every root field of the
        // operation, also takes arguments written in the query text, and returns just the fields
        // each selection set asks for. This stub instead returns the whole object it builds.
        Matcher rootField = ROOT_FIELD.matcher(request.get("query").getAsString());
        String field = rootField.find() ? rootField.group(1) : "";
        JsonObject result = new JsonObject();
        try {
            JsonObject data = new JsonObject();
            switch (field) {
                case "appConfigState": data.add(field, appConfigState()); break;
                case "issue": data.add(field, issue(variables.get("issueId").getAsString())); break;
                case "publications": data.add(field, publications(variables)); break;
                case "contents": data.add(field, page(contents(variables.get("filter"), flag(variables, "includeResources"), variables.get("account")), variables.get("first"), variables.get("after"), flag(variables, "includeContentCount"))); break;
                case "products": data.add(field, products(variables)); break;
                case "product": data.add(field, product(variables)); break;
                case "menus": case "taxonomies": data.add(field, page(matching(catalog(field), variables.get("filter")), variables.get("first"), variables.get("after"), true)); break;
                case "receipts": data.add(field, page(matching(catalog("redirects"), variables.get("filter")), variables.get("first"), variables.get("after"), flag(variables, "includeRedirectCount"))); break;
                case "subscriptions": data.add(field, subscriptions(variables)); break;
                case "path": data.add(field, path(variables.getAsJsonArray("pathSegments"))); break;
                case "appInfo": data.add(field, appInfo()); break;
                case "credentialsLogin": case "externalTokenLogin": case "session": case "refreshSession":
                    data.add(field, session(field, variables, result)); break;
                case "subscriptionCodes": data.add(field, subscriptionCodes(variables.getAsJsonArray("codes"))); break;
                default: throw new IllegalArgumentException("unknown query");
            }
            result.add("data", data);
        } catch (IOException | RuntimeException e) {
            // Any failure replaces the whole data entry with one error that has no locations or
            // path. A GraphQL server that hits an error while resolving a field sets only that
            // field (or, for a non-null field, its nearest nullable parent) to null, keeps the
            // rest of data, and gives the field's path in the error.
            JsonObject error = new JsonObject();
            error.addProperty("message", field + ": " + e);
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

    // The catalog: catalog/publications.json, catalog/issues.json (each issue names its publicationId, its productId
    // if it is sold, and its resources' files) and catalog/products.json. Lists are answered as
    // {"total" (when asked), "cursor" (of the next page, or null), "items"}; a page is `first` items `after` a cursor.
    // A filter is a JSON object of fields, an item matches when each field equals the value (or one of the values).

    /** The issue [issueId] of the catalog with its publication, or null. */
    private JsonElement issue(String issueId) throws IOException {
        for (JsonElement issue : catalog("issues")) {
            JsonObject answer = issue.getAsJsonObject().deepCopy();
            if (answer.get("id").getAsString().equals(issueId)) {
                answer.add("publication", find(catalog("publications"), answer.remove("publicationId").getAsString()));
                return answer;
            }
        }
        return JsonNull.INSTANCE;
    }

    /** The publications, each with its contents (includeContents; contentFilter, contentFirst, contentAfter). */
    private JsonObject publications(JsonObject variables) throws IOException {
        JsonArray publications = new JsonArray();
        JsonArray contents = contents(variables.get("contentFilter"), flag(variables, "includeResources"), variables.get("account"));
        for (JsonElement element : matching(catalog("publications"), variables.get("filter"))) {
            JsonObject publication = element.getAsJsonObject().deepCopy();
            if (flag(variables, "includeContents")) {
                JsonObject ofPublication = new JsonObject();
                ofPublication.add("publicationId", publication.get("id"));
                publication.add("contents", page(matching(contents, ofPublication), variables.get("contentFirst"),
                        variables.get("contentAfter"), flag(variables, "includeContentCount")));
            }
            publications.add(publication);
        }
        return page(publications, variables.get("first"), variables.get("after"), flag(variables, "includePublicationCount"));
    }

    /**
     * The contents (issues) that match [filter] as the API describes them: type, whether they are sold (purchasable)
     * and unlocked by a purchase or by a valid subscription code of the [account] (purchased), and with
     * [includeResources] their resources' download URLs.
     */
    private JsonArray contents(JsonElement filter, boolean includeResources, JsonElement account) throws IOException {
        JsonArray unlocked = new JsonArray();
        if (account != null && account.isJsonObject() && account.getAsJsonObject().has("subscriptionCodes")) {
            for (JsonElement code : subscriptionCodes(account.getAsJsonObject().getAsJsonArray("subscriptionCodes"))) {
                unlocked.addAll(code.getAsJsonObject().getAsJsonArray("productIds"));
            }
        }
        JsonArray contents = new JsonArray();
        for (JsonElement element : catalog("issues")) {
            JsonObject content = element.getAsJsonObject().deepCopy();
            boolean purchasable = content.has("productId");
            content.addProperty("type", "ISSUE");
            content.addProperty("purchasable", purchasable);
            boolean unlockedByCode = purchasable && unlocked.contains(content.get("productId"));
            if (unlockedByCode) content.addProperty("isLocked", false);
            content.addProperty("purchased", purchasable && !content.get("isLocked").getAsBoolean());
            JsonArray resources = content.remove("resources").getAsJsonArray();
            if (includeResources) {
                for (JsonElement resource : resources) {
                    String file = resource.getAsJsonObject().remove("file").getAsString();
                    resource.getAsJsonObject().addProperty("url", baseUrl + "content/" + content.get("contentId").getAsString()
                            + "/" + content.get("version").getAsInt() + "/" + file);
                }
                content.add("resources", resources);
            }
            contents.add(content);
        }
        return matching(contents, filter);
    }

    /** The products, each with the contents it unlocks (at most maxUnlockableContents that match unlockableContentsFilter). */
    private JsonObject products(JsonObject variables) throws IOException {
        JsonArray products = new JsonArray();
        for (JsonElement product : matching(catalog("products"), variables.get("filter"))) {
            products.add(withContents(product.getAsJsonObject(), variables));
        }
        return page(products, variables.get("first"), variables.get("after"), flag(variables, "includeProductCount"));
    }

    /** The product [productId] with the contents it unlocks, or null. */
    private JsonElement product(JsonObject variables) throws IOException {
        JsonElement product = find(catalog("products"), variables.get("productId").getAsString());
        return product.isJsonNull() ? product : withContents(product.getAsJsonObject(), variables);
    }

    private JsonObject withContents(JsonObject product, JsonObject variables) throws IOException {
        JsonObject answer = product.deepCopy();
        JsonObject soldAs = new JsonObject();
        soldAs.add("productId", product.get("id"));
        answer.add("contents", page(matching(contents(variables.get("unlockableContentsFilter"), false, variables.get("account")), soldAs),
                variables.get("maxUnlockableContents"), null, flag(variables, "includeContentCount")));
        return answer;
    }

    /** The products that are subscriptions (type SUBSCRIPTION) and match the filter. */
    private JsonObject subscriptions(JsonObject variables) throws IOException {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("type", "SUBSCRIPTION");
        return page(matching(matching(catalog("products"), subscription), variables.get("filter")), variables.get("first"),
                variables.get("after"), flag(variables, "includeSubscriptionCount"));
    }

    /** For each path segment what the catalog has at it: the content of that alias, else the publication of that id, else null. */
    private JsonArray path(JsonArray segments) throws IOException {
        JsonArray answer = new JsonArray();
        JsonArray contents = contents(null, false, null);
        for (JsonElement segment : segments) {
            JsonElement item = JsonNull.INSTANCE;
            for (JsonElement content : contents) {
                if (segment.equals(content.getAsJsonObject().get("alias"))) item = content;
            }
            answer.add(item.isJsonNull() ? find(catalog("publications"), segment.getAsString()) : item);
        }
        return answer;
    }

    /** What the catalog tells about the app: how many publications, contents and products it has. */
    private JsonObject appInfo() throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("publicationCount", catalog("publications").size());
        info.addProperty("contentCount", catalog("issues").size());
        info.addProperty("productCount", catalog("products").size());
        return info;
    }

    // Accounts (catalog/accounts.json: id, username, password, roles, optional deactivated) and subscription codes
    // (catalog/subscription_codes.json: code, the productIds it unlocks). An account's tokens are "access-<id>" and
    // "refresh-<id>"; a refreshed access token counts its refreshes ("access-<id>-<n>").

    /**
     * The session of the account that a login query ([field]) names: by username and password (credentialsLogin), by
     * its access token as external token or username (externalTokenLogin, session), by its refresh token (refreshSession).
     * A refused login is answered as null with an error whose extension code names the reason.
     */
    private JsonElement session(String field, JsonObject variables, JsonObject result) throws IOException {
        String code = "WRONG_PASSWORD_OR_USERNAME";
        for (JsonElement element : catalog("accounts")) {
            JsonObject account = element.getAsJsonObject();
            String id = account.get("id").getAsString();
            String access = "access-" + id;
            boolean matches;
            switch (field) {
                case "credentialsLogin":
                    matches = account.get("username").getAsString().equals(variables.get("username").getAsString());
                    if (matches && !account.get("password").equals(variables.get("password"))) { code = "WRONG_PASSWORD"; matches = false; }
                    break;
                case "externalTokenLogin": matches = variables.get("externalToken").getAsString().startsWith(access); break;
                case "session": matches = variables.get("accessToken").getAsString().startsWith(access); break;
                default: matches = variables.get("refreshToken").getAsString().equals("refresh-" + id);
            }
            if (!matches) continue;
            if (account.has("deactivated") && account.get("deactivated").getAsBoolean()) { code = "USER_DEACTIVATED"; break; }
            JsonObject session = new JsonObject();
            session.addProperty("accessToken", field.equals("refreshSession") ? access + "-" + (++refreshes) : access);
            session.addProperty("refreshToken", "refresh-" + id);
            session.add("loginName", account.get("username"));
            session.add("roles", account.get("roles"));
            return session;
        }
        JsonObject error = new JsonObject();
        error.addProperty("message", field + ": " + code);
        JsonObject extensions = new JsonObject();
        extensions.addProperty("code", field.equals("credentialsLogin") ? code : "AUTHENTICATION_ERROR");
        error.add("extensions", extensions);
        JsonArray errors = new JsonArray();
        errors.add(error);
        result.add("errors", errors);
        return JsonNull.INSTANCE;
    }

    private int refreshes;

    /** For each code whether it is valid (in subscription_codes.json, regardless of case) and the products it unlocks. */
    private JsonArray subscriptionCodes(JsonArray codes) throws IOException {
        JsonArray answer = new JsonArray();
        for (JsonElement code : codes) {
            JsonObject checked = new JsonObject();
            checked.add("code", code);
            checked.addProperty("valid", false);
            checked.add("productIds", new JsonArray());
            for (JsonElement known : catalog("subscription_codes")) {
                if (known.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.getAsString())) {
                    checked.addProperty("valid", true);
                    checked.add("productIds", known.getAsJsonObject().get("productIds"));
                }
            }
            answer.add(checked);
        }
        return answer;
    }

    private JsonArray catalog(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(data, "catalog/" + name + ".json").toPath())).getAsJsonArray();
    }

    private static JsonElement find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item;
        }
        return JsonNull.INSTANCE;
    }

    private static JsonArray matching(JsonArray items, JsonElement filter) {
        if (filter == null || filter.isJsonNull()) return items;
        JsonArray matching = new JsonArray();
        for (JsonElement item : items) {
            boolean matches = true;
            for (var condition : filter.getAsJsonObject().entrySet()) {
                JsonElement value = item.getAsJsonObject().get(condition.getKey());
                JsonArray values = condition.getValue().isJsonArray() ? condition.getValue().getAsJsonArray() : new JsonArray();
                if (!condition.getValue().isJsonArray()) values.add(condition.getValue());
                matches &= value != null && values.contains(value);
            }
            if (matches) matching.add(item);
        }
        return matching;
    }

    private static JsonObject page(JsonArray items, JsonElement first, JsonElement after, boolean withTotal) {
        int start = after == null || after.isJsonNull() ? 0 : Integer.parseInt(after.getAsString());
        int end = first == null || first.isJsonNull() ? items.size() : Math.min(items.size(), start + first.getAsInt());
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) page.add(items.get(i));
        JsonObject answer = new JsonObject();
        if (withTotal) answer.addProperty("total", items.size());
        answer.add("cursor", end < items.size() ? new JsonPrimitive(String.valueOf(end)) : JsonNull.INSTANCE);
        answer.add("items", page);
        return answer;
    }

    private static boolean flag(JsonObject variables, String name) {
        return variables.has(name) && variables.get(name).getAsBoolean();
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

    /**
     * The package of an issue, /content/<contentId>/<version>/<contentId>.pkar: a xar archive of the files of
     * issues/<contentId>/, built on each request; Range requests are answered with the part asked for.
     */
    private void contentPackage(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File dir = new File(data, "issues/" + (path.length == 5 ? path[2] : ""));
        if (path.length != 5 || !path[4].equals(path[2] + ".pkar") || !dir.isDirectory()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] archive = xar(dir);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/octet-stream", archive);
            return;
        }
        // Only a single range written as bytes=from-to or bytes=from- is read. HTTP also allows a
        // list of ranges and a suffix range such as bytes=-500 (the last 500 bytes), which this
        // stub does not read as such.
        String[] bounds = range.substring("bytes=".length()).split("-");
        int from = Integer.parseInt(bounds[0]);
        int to = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), archive.length - 1) : archive.length - 1;
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + archive.length);
        send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(archive, from, to + 1));
    }

    /**
     * The files under [dir] as a xar archive: the header ('xar!', header size 28, version 1, compressed and plain
     * length of the table of contents, no ToC checksum), the zlib-compressed XML table of contents, then the heap
     * with each file's zlib-compressed bytes (SHA-1 checksums in the ToC).
     */
    private static byte[] xar(File dir) throws IOException {
        ByteArrayOutputStream heap = new ByteArrayOutputStream();
        StringBuilder toc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xar>\n<toc>\n");
        xarFiles(dir, toc, heap, new int[] {0});
        byte[] plainToc = toc.append("</toc>\n</xar>\n").toString().getBytes(StandardCharsets.UTF_8);
        byte[] packedToc = deflate(plainToc);
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(archive);
        out.writeInt(0x78617221);
        out.writeShort(28);
        out.writeShort(1);
        out.writeLong(packedToc.length);
        out.writeLong(plainToc.length);
        // The header's last field, the ToC checksum algorithm, is written as 0 (none). Unlike
        // archives the xar tool writes by default, the ToC therefore has no checksum element, and
        // the heap begins right after the compressed ToC.
        out.writeInt(0);
        out.write(packedToc);
        heap.writeTo(out);
        return archive.toByteArray();
    }

    private static void xarFiles(File dir, StringBuilder toc, ByteArrayOutputStream heap, int[] ids) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            // Each ToC entry holds only its id, name, type and, for a file, its data. The xar tool
            // also records each entry's mode, owner, group and times, which readers of this
            // archive won't find here.
            toc.append("<file id=\"").append(++ids[0]).append("\"><name>").append(file.getName().replace("&", "&amp;").replace("<", "&lt;")).append("</name>");
            if (file.isDirectory()) {
                toc.append("<type>directory</type>\n");
                xarFiles(file, toc, heap, ids);
            } else {
                byte[] bytes = Files.readAllBytes(file.toPath());
                byte[] packed = deflate(bytes);
                toc.append("<type>file</type><data><length>").append(packed.length).append("</length><offset>").append(heap.size())
                        .append("</offset><size>").append(bytes.length).append("</size><encoding style=\"application/x-gzip\"/>")
                        .append("<archived-checksum style=\"sha1\">").append(sha1(packed)).append("</archived-checksum>")
                        .append("<extracted-checksum style=\"sha1\">").append(sha1(bytes)).append("</extracted-checksum></data>");
                heap.write(packed);
            }
            toc.append("</file>\n");
        }
    }

    private static byte[] deflate(byte[] bytes) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
            out.write(bytes);
        }
        return packed.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
