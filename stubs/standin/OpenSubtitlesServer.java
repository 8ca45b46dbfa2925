/*
 * Stand-in for the OpenSubtitles REST API v1 (login, subtitle search, download), used by the tests
 * and the start command. It listens on the loopback address at a free port; point the app's
 * "opensub_base_url" setting at url(). Its subtitles are the .srt files in stubs/standin/subtitles/
 * listed in index.json there (another folder can be given with -Dstandin.subtitles=DIR).
 * Run alone: java -cp target/classes:GSON_JAR standin.OpenSubtitlesServer
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class OpenSubtitlesServer {

    /** One subtitle file of index.json. */
    static class Entry {
        int file_id;
        String file_name;
        String title;
        String language;
        String release;
        int download_count;
        Integer season_number;
        Integer episode_number;
    }

    static final Map<String, String> USERS = Map.of("demo", "demo123", "tester", "secret");

    final Gson gson = new Gson();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final Path dir;
    final List<Entry> entries;
    final HttpServer server;

    OpenSubtitlesServer(Path dir) throws IOException {
        this.dir = dir;
        this.entries = Arrays.asList(gson.fromJson(Files.readString(dir.resolve("index.json")), Entry[].class));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // No handler here reads an Api-Key header, which the real OpenSubtitles API requires on
        // each request, so a client that leaves it out still works against this server.
        server.createContext("/api/v1/login", ex -> handle(ex, this::login));
        server.createContext("/api/v1/subtitles", ex -> handle(ex, this::search));
        server.createContext("/api/v1/download", ex -> handle(ex, this::download));
        server.createContext("/files/", ex -> handle(ex, this::file));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static OpenSubtitlesServer start() {
        try {
            return new OpenSubtitlesServer(Paths.get(System.getProperty("standin.subtitles", "stubs/standin/subtitles")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    String root() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    /** The base URL the client uses. */
    public String url() {
        return root() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    interface Handler {
        void run(HttpExchange ex) throws IOException;
    }

    void handle(HttpExchange ex, Handler h) {
        try (ex) {
            h.run(ex);
        } catch (Exception e) {
            try {
                send(ex, 500, message(500, String.valueOf(e.getMessage())));
            } catch (IOException ignored) {
            }
        }
    }

    // POST /login {username, password} -> {token}; a wrong password gives 401.
    void login(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, message(405, "Method not allowed")); return; }
        JsonObject body = body(ex);
        String user = str(body, "username");
        String pass = str(body, "password");
        if (user == null || pass == null || !pass.equals(USERS.get(user))) {
            send(ex, 401, message(401, "Error, invalid username/password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("allowed_downloads", 100);
        info.put("level", "Sub leecher");
        info.put("vip", false);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user", info);
        out.put("token", token);
        out.put("status", 200);
        send(ex, 200, out);
    }

    // GET /subtitles?query=&languages=&season_number=&episode_number=
    void search(HttpExchange ex) throws IOException {
        // A search here is refused without a Bearer token from login, while the real API answers a
        // search with only the Api-Key and no user token.
        if (!authorized(ex)) return;
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String text = q.getOrDefault("query", "").toLowerCase();
        List<String> langs = q.containsKey("languages") && !q.get("languages").isEmpty()
                ? Arrays.asList(q.get("languages").toLowerCase().split(",")) : null;
        Integer season = q.containsKey("season_number") ? Integer.valueOf(q.get("season_number")) : null;
        Integer episode = q.containsKey("episode_number") ? Integer.valueOf(q.get("episode_number")) : null;
        List<Object> data = new ArrayList<>();
        for (Entry e : entries) {
            if (!e.title.toLowerCase().contains(text)) continue;
            if (langs != null && !langs.contains(e.language)) continue;
            if (season != null && !season.equals(e.season_number)) continue;
            if (episode != null && !episode.equals(e.episode_number)) continue;
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("file_id", e.file_id);
            file.put("cd_number", 1);
            file.put("file_name", e.file_name);
            Map<String, Object> feature = new LinkedHashMap<>();
            feature.put("title", e.title);
            feature.put("season_number", e.season_number);
            feature.put("episode_number", e.episode_number);
            Map<String, Object> attrs = new LinkedHashMap<>();
            attrs.put("subtitle_id", String.valueOf(e.file_id));
            attrs.put("language", e.language);
            attrs.put("download_count", e.download_count);
            attrs.put("release", e.release);
            attrs.put("feature_details", feature);
            attrs.put("files", List.of(file));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(e.file_id));
            item.put("type", "subtitle");
            item.put("attributes", attrs);
            data.add(item);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        // All matches come back as a single page and any page parameter is ignored, unlike the
        // real API, which splits larger result sets over several pages.
        out.put("total_pages", 1);
        out.put("total_count", data.size());
        out.put("per_page", 60);
        out.put("page", 1);
        out.put("data", data);
        send(ex, 200, out);
    }

    // POST /download {file_id} -> {link} to /files/<id>/<name> on this server.
    void download(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, message(405, "Method not allowed")); return; }
        if (!authorized(ex)) return;
        JsonObject body = body(ex);
        Entry e = body.has("file_id") ? find(body.get("file_id").getAsInt()) : null;
        if (e == null) { send(ex, 404, message(404, "File not found")); return; }
        Map<String, Object> out = new LinkedHashMap<>();
        // The link leads back to this server's /files/ route and works for as long as the server
        // runs, unlike the real API, which hands out a temporary link to its own file host.
        out.put("link", root() + "/files/" + e.file_id + "/" + e.file_name);
        out.put("file_name", e.file_name);
        // These counts are fixed here, so repeated downloads never use up a quota, unlike the real
        // API, where requests and remaining follow the user's actual downloads.
        out.put("requests", 1);
        out.put("remaining", 99);
        send(ex, 200, out);
    }

    // GET /files/<id>/<name> -> the SRT text.
    void file(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Entry e = parts.length > 2 ? find(Integer.parseInt(parts[2])) : null;
        if (e == null) { send(ex, 404, message(404, "File not found")); return; }
        byte[] srt = Files.readAllBytes(dir.resolve(e.file_name));
        ex.getResponseHeaders().set("Content-Type", "application/x-subrip; charset=utf-8");
        ex.sendResponseHeaders(200, srt.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(srt);
        }
    }

    Entry find(int fileId) {
        for (Entry e : entries) if (e.file_id == fileId) return e;
        return null;
    }

    boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7))) return true;
        send(ex, 401, message(401, "You must be logged in"));
        return false;
    }

    JsonObject body(HttpExchange ex) {
        JsonObject o = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    static Map<String, Object> message(int status, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        m.put("status", status);
        return m;
    }

    void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] b = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
