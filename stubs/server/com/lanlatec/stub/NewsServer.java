/*
 * Stand-in for the app's news backend: a small HTTP server on 127.0.0.1 that answers every
 * endpoint the app calls, computed from the request and the data set in stubs/server/data.
 * Used by the tests and the start command; the app reaches it through -Dnews.server.
 */
package com.lanlatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class NewsServer {
    /** One group of endpoints: a reply for the path, or null when the path is not its own. */
    public interface Routes {
        JsonElement route(NewsServer server, String path, Map<String, String> params) throws IOException;
    }

    private final HttpServer server;
    /** The data set: the top-level keys of every JSON file in the data folder. */
    final JsonObject data;
    private final List<Routes> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    /** Every request's path and query, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The device records posted to save-device-info, by device id. */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile String appVersion;

    private NewsServer(JsonObject data) throws IOException {
        this.data = data;
        this.appVersion = data.getAsJsonObject("config").get("appVersion").getAsString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        routes.add(this::route);
        routes.add(new ArticleRoutes());
        routes.add(new SearchRoutes());
        routes.add(new VideoRoutes());
        routes.add(new SlideShowRoutes());
        routes.add(new EPaperRoutes());
    }

    /** Starts a server on a free port over the data set in the given folder. */
    public static NewsServer start(Path dataDir) throws IOException {
        JsonObject data = new JsonObject();
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> data.add(e.getKey(), e.getValue()));
                }
            }
        }
        NewsServer s = new NewsServer(data);
        s.server.start();
        return s;
    }

    /** Starts a server over stubs/server/data and points the app at it (-Dnews.server). */
    public static NewsServer startForApp() throws IOException {
        NewsServer s = start(Paths.get("stubs", "server", "data"));
        System.setProperty("news.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The version the server reports as the newest app version. */
    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(path + (query == null ? "" : "?" + query));
            Map<String, String> params = parseForm(query);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseBody(exchange));
            }
            if (isImage(path)) {
                send(exchange, 200, "image/png", placeholderPng(path));
                return;
            }
            JsonElement reply = null;
            for (Routes r : routes) {
                reply = r.route(this, path, params);
                if (reply != null) break;
            }
            if (reply == null) {
                sendJson(exchange, 404, envelope(404, null, "Not found: " + path));
            } else {
                sendJson(exchange, 200, reply);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, envelope(500, null, String.valueOf(e)));
        }
    }

    private JsonElement route(NewsServer self, String path, Map<String, String> params) {
        if (path.startsWith("/api/getBaseUrl") || path.endsWith("/api/gs-version")) {
            JsonObject o = new JsonObject();
            o.addProperty("baseUrl", url());
            o.addProperty("IMAGE_SEARCH_BASE_URL", url() + "/articles/articles_thumbs/");
            o.addProperty("appVersion", appVersion);
            return o;
        }
        if (path.equals("/api/app-data")) {
            return envelope(200, data.get("ads"), "App data");
        }
        if (path.equals("/api/save-device-info")) {
            String id = params.getOrDefault("device_id", "");
            if (id.isEmpty()) return envelope(400, null, "device_id is required");
            devices.put(id, params);
            return envelope(200, gson.toJsonTree(params), "Device saved");
        }
        if (path.startsWith("/api/menu")) {
            return envelope(200, sortedBy(data.getAsJsonArray("categories"), "position"), "Menu");
        }
        if (path.equals("/api/section-flags")) {
            return envelope(200, data.get("sectionFlags"), "Section flags");
        }
        if (path.equals("/api/article-section") || path.startsWith("/api/article-list")) {
            String section = params.getOrDefault("section", "");
            List<JsonObject> matching = section.endsWith("-plus") ? ArticleRoutes.plusArticles(this, section) : articlesIn(section);
            JsonObject page = page(matching, params);
            JsonObject articleData = new JsonObject();
            articleData.add("article", page.get("items"));
            articleData.add("totalCount", page.get("totalCount"));
            articleData.add("articlePerPage", page.get("size"));
            articleData.addProperty("slug", section);
            return envelope(200, articleData, "Articles");
        }
        return null;
    }

    /** The articles of a section or category slug, newest first; the recent section holds all. */
    List<JsonObject> articlesIn(String slug) {
        List<JsonObject> out = new ArrayList<>();
        boolean recent = contains(data.getAsJsonArray("recentSections"), slug);
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (recent || slug.equals(str(a, "categorySlug")) || contains(a.getAsJsonArray("categories"), slug)) {
                out.add(a);
            }
        }
        out.sort((x, y) -> str(y, "createdAt").compareTo(str(x, "createdAt")));
        return out;
    }

    /** One page of items by the "page" (from 1) and "size" parameters. */
    JsonObject page(List<JsonObject> items, Map<String, String> params) {
        int pageNumber = Math.max(1, intParam(params, "page", 1));
        int size = Math.max(1, intParam(params, "size", 10));
        JsonArray pageItems = new JsonArray();
        for (int i = (pageNumber - 1) * size; i < Math.min(items.size(), pageNumber * size); i++) {
            pageItems.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("items", pageItems);
        o.addProperty("totalCount", items.size());
        o.addProperty("size", size);
        return o;
    }

    static JsonArray sortedBy(JsonArray array, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        list.sort((x, y) -> Integer.compare(x.get(key).getAsInt(), y.get(key).getAsInt()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static JsonObject envelope(int code, JsonElement payload, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (payload != null) o.add("data", payload);
        o.addProperty("message", message);
        return o;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.getOrDefault(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        // Some app URLs carry a second "?" inside the query; it separates fields like "&".
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Form fields of a url-encoded or multipart body. */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (!type.startsWith("multipart/")) return parseForm(body);
        Map<String, String> out = new LinkedHashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || split < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            out.put(name, part.substring(split + 4).replaceAll("\r\n$", ""));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp") || p.endsWith(".gif");
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x48 PNG in one solid colour taken from the path, so each image tells itself apart. */
    static byte[] placeholderPng(String path) throws IOException {
        int width = 64, height = 48, rgb = path.hashCode() & 0x7f7f7f;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
