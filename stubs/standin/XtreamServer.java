/*
 * Stand-in IPTV server for the tests and the start command. It stands in for an Xtream-Codes-style
 * IPTV provider: a small HTTP server on the loopback address (a free port) that answers
 * player_api.php (auth and the catalogue actions), get.php?type=m3u_plus, the live/movie/series
 * stream URLs and two plain M3U playlists. Every answer is computed from the catalogue data file
 * (stubs/standin/catalogue.json, relative to the project root, or an absolute path).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class XtreamServer {

    private static final String DEFAULT_CATALOGUE = "stubs/standin/catalogue.json";
    private static final DateTimeFormatter EPG_TIME =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final int SAMPLE_RATE = 8000;
    /** Length of a movie or episode file; a live channel runs for an hour, as a broadcast goes on. */
    private static final int MEDIA_SECONDS = 60;
    private static final int LIVE_SECONDS = 3600;

    private final JsonObject catalogue;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, AtomicInteger> activeCons = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private XtreamServer(JsonObject catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xtream-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static XtreamServer start() {
        return start(DEFAULT_CATALOGUE);
    }

    /** The path is read relative to the working directory (the project root) unless absolute. */
    public static XtreamServer start(String cataloguePath) {
        Path path = Paths.get(cataloguePath);
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new XtreamServer(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the Xtream stand-in with " + path.toAbsolutePath(), e);
        }
    }

    public String url() {
        return "http://" + hostText() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        XtreamServer s = args.length > 0 ? start(args[0]) : start();
        System.out.println(s.url());
    }

    private String hostText() {
        String host = server.getAddress().getAddress().getHostAddress();
        return host.contains(":") ? "[" + host + "]" : host;
    }

    private int port() {
        return server.getAddress().getPort();
    }

    // ── Routing ──

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                sendText(ex, 405, "text/plain", "Method not allowed");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("/get.php")) {
                getPhp(ex, q);
            } else if (path.startsWith("/playlists/")) {
                playlist(ex, path.substring("/playlists/".length()));
            } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")) {
                stream(ex, path);
            } else {
                sendText(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "text/plain", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ── Users ──

    private JsonObject findUser(String username, String password) {
        if (username == null || password == null) return null;
        for (JsonElement e : catalogue.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (username.equals(str(u, "username")) && password.equals(str(u, "password"))) return u;
        }
        return null;
    }

    private static String status(JsonObject user) {
        return user.get("exp_date").getAsLong() > nowSeconds() ? "Active" : "Expired";
    }

    private static boolean isActive(JsonObject user) {
        return status(user).equals("Active");
    }

    private JsonObject authResponse(JsonObject user) {
        long now = nowSeconds();
        JsonObject ui = new JsonObject();
        ui.addProperty("username", str(user, "username"));
        ui.addProperty("password", str(user, "password"));
        ui.addProperty("message", "");
        ui.addProperty("auth", 1);
        ui.addProperty("status", status(user));
        ui.addProperty("exp_date", str(user, "exp_date"));
        ui.addProperty("is_trial", str(user, "is_trial"));
        ui.addProperty("active_cons", String.valueOf(counter(str(user, "username")).get()));
        ui.addProperty("created_at", str(user, "created_at"));
        ui.addProperty("max_connections", str(user, "max_connections"));
        JsonArray formats = new JsonArray();
        // Only ts is offered, and getPhp turns away any other output with 400, whereas a real
        // provider usually also serves HLS (m3u8) streams.
        formats.add("ts");
        ui.add("allowed_output_formats", formats);

        JsonObject si = new JsonObject();
        si.addProperty("url", server.getAddress().getAddress().getHostAddress());
        si.addProperty("port", String.valueOf(port()));
        si.addProperty("https_port", "");
        si.addProperty("server_protocol", "http");
        si.addProperty("rtmp_port", "");
        si.addProperty("timezone", "UTC");
        si.addProperty("timestamp_now", now);
        si.addProperty("time_now", EPG_TIME.format(Instant.ofEpochSecond(now)));
        si.addProperty("process", true);

        JsonObject root = new JsonObject();
        root.add("user_info", ui);
        root.add("server_info", si);
        return root;
    }

    private AtomicInteger counter(String username) {
        return activeCons.computeIfAbsent(username, k -> new AtomicInteger());
    }

    // ── player_api.php ──

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject user = findUser(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (action == null || action.isEmpty()) {
            sendJson(ex, 200, user == null ? noAuth() : authResponse(user));
            return;
        }
        if (user == null || !isActive(user)) {
            sendJson(ex, 401, noAuth());
            return;
        }
        String categoryId = q.get("category_id");
        switch (action) {
            case "get_live_categories":
                sendJson(ex, 200, categories("live_categories"));
                break;
            case "get_live_streams":
                sendJson(ex, 200, liveStreams(categoryId));
                break;
            case "get_vod_categories":
                sendJson(ex, 200, categories("vod_categories"));
                break;
            case "get_vod_streams":
                sendJson(ex, 200, vodStreams(categoryId));
                break;
            case "get_vod_info": {
                JsonObject movie = findById("vod_streams", "stream_id", q.get("vod_id"));
                if (movie == null) sendJson(ex, 404, error("Unknown vod_id"));
                else sendJson(ex, 200, vodInfo(movie));
                break;
            }
            case "get_series_categories":
                sendJson(ex, 200, categories("series_categories"));
                break;
            case "get_series":
                sendJson(ex, 200, seriesList(categoryId));
                break;
            case "get_series_info": {
                JsonObject series = findById("series", "series_id", q.get("series_id"));
                if (series == null) sendJson(ex, 404, error("Unknown series_id"));
                else sendJson(ex, 200, seriesInfo(series));
                break;
            }
            case "get_short_epg":
                sendJson(ex, 200, shortEpg(q.get("stream_id"), q.get("limit")));
                break;
            default:
                sendJson(ex, 400, error("Unknown action " + action));
        }
    }

    private static JsonObject noAuth() {
        JsonObject ui = new JsonObject();
        ui.addProperty("auth", 0);
        JsonObject root = new JsonObject();
        root.add("user_info", ui);
        return root;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private JsonArray categories(String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("category_id", str(c, "category_id"));
            o.addProperty("category_name", str(c, "category_name"));
            o.addProperty("parent_id", 0);
            out.add(o);
        }
        return out;
    }

    private JsonArray liveStreams(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : catalogue.getAsJsonArray("live_streams")) {
            JsonObject c = e.getAsJsonObject();
            num++;
            if (categoryId != null && !categoryId.equals(str(c, "category_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(c, "name"));
            o.addProperty("stream_type", "live");
            o.addProperty("stream_id", c.get("stream_id").getAsInt());
            o.addProperty("stream_icon", absolute(str(c, "logo")));
            o.addProperty("epg_channel_id", str(c, "epg_channel_id"));
            o.addProperty("added", str(c, "added"));
            o.addProperty("category_id", str(c, "category_id"));
            o.addProperty("custom_sid", "");
            // Every channel reports no archive, and no catch-up or timeshift route exists on this
            // server, whereas a real provider can replay past hours for channels that have
            // tv_archive set.
            o.addProperty("tv_archive", 0);
            o.addProperty("direct_source", "");
            o.addProperty("tv_archive_duration", 0);
            out.add(o);
        }
        return out;
    }

    private JsonArray vodStreams(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : catalogue.getAsJsonArray("vod_streams")) {
            JsonObject m = e.getAsJsonObject();
            num++;
            if (categoryId != null && !categoryId.equals(str(m, "category_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(m, "name"));
            o.addProperty("stream_type", "movie");
            o.addProperty("stream_id", m.get("stream_id").getAsInt());
            o.addProperty("stream_icon", absolute(str(m, "cover")));
            o.addProperty("rating", str(m, "rating"));
            o.addProperty("rating_5based", fiveBased(m));
            o.addProperty("added", str(m, "added"));
            o.addProperty("category_id", str(m, "category_id"));
            o.addProperty("container_extension", str(m, "container_extension"));
            o.addProperty("custom_sid", "");
            o.addProperty("direct_source", "");
            o.addProperty("plot", str(m, "plot"));
            o.addProperty("cast", str(m, "cast"));
            o.addProperty("director", str(m, "director"));
            o.addProperty("genre", str(m, "genre"));
            o.addProperty("releaseDate", str(m, "releasedate"));
            o.addProperty("duration", hms(m.get("duration_secs").getAsLong()));
            o.addProperty("duration_secs", str(m, "duration_secs"));
            out.add(o);
        }
        return out;
    }

    private JsonObject vodInfo(JsonObject m) {
        JsonObject info = new JsonObject();
        info.addProperty("name", str(m, "name"));
        info.addProperty("o_name", str(m, "name"));
        info.addProperty("movie_image", absolute(str(m, "cover")));
        info.addProperty("cover_big", absolute(str(m, "cover")));
        info.addProperty("backdrop_path", absolute(str(m, "backdrop")));
        info.addProperty("youtube_trailer", "");
        info.addProperty("genre", str(m, "genre"));
        info.addProperty("plot", str(m, "plot"));
        info.addProperty("cast", str(m, "cast"));
        info.addProperty("director", str(m, "director"));
        info.addProperty("rating", str(m, "rating"));
        info.addProperty("releasedate", str(m, "releasedate"));
        info.addProperty("year", str(m, "year"));
        info.addProperty("duration_secs", m.get("duration_secs").getAsLong());
        info.addProperty("duration", hms(m.get("duration_secs").getAsLong()));
        // Describes the media file this server really sends (see sendMedia()).
        JsonObject audio = new JsonObject();
        audio.addProperty("codec_name", "pcm_mulaw");
        audio.addProperty("channels", 1);
        audio.addProperty("sample_rate", String.valueOf(SAMPLE_RATE));
        info.add("audio", audio);
        info.addProperty("bitrate", SAMPLE_RATE * 8 / 1000);

        JsonObject data = new JsonObject();
        data.addProperty("stream_id", m.get("stream_id").getAsInt());
        data.addProperty("name", str(m, "name"));
        data.addProperty("added", str(m, "added"));
        data.addProperty("category_id", str(m, "category_id"));
        data.addProperty("container_extension", str(m, "container_extension"));
        data.addProperty("custom_sid", "");
        data.addProperty("direct_source", "");

        JsonObject root = new JsonObject();
        root.add("info", info);
        root.add("movie_data", data);
        return root;
    }

    private JsonObject seriesFields(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(s, "name"));
        o.addProperty("series_id", s.get("series_id").getAsInt());
        o.addProperty("cover", absolute(str(s, "cover")));
        o.addProperty("plot", str(s, "plot"));
        o.addProperty("cast", str(s, "cast"));
        o.addProperty("director", str(s, "director"));
        o.addProperty("genre", str(s, "genre"));
        o.addProperty("releaseDate", str(s, "releasedate"));
        o.addProperty("last_modified", str(s, "last_modified"));
        o.addProperty("rating", str(s, "rating"));
        o.addProperty("rating_5based", fiveBased(s));
        o.addProperty("backdrop_path", absolute(str(s, "backdrop")));
        o.addProperty("youtube_trailer", "");
        o.addProperty("episode_run_time", str(s, "episode_run_time"));
        o.addProperty("category_id", str(s, "category_id"));
        return o;
    }

    private JsonArray seriesList(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            num++;
            if (categoryId != null && !categoryId.equals(str(s, "category_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            for (Map.Entry<String, JsonElement> f : seriesFields(s).entrySet()) o.add(f.getKey(), f.getValue());
            out.add(o);
        }
        return out;
    }

    private JsonObject seriesInfo(JsonObject s) {
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonElement se : s.getAsJsonArray("seasons")) {
            JsonObject season = se.getAsJsonObject();
            int number = season.get("season").getAsInt();
            JsonArray eps = season.getAsJsonArray("episodes");

            JsonObject so = new JsonObject();
            so.addProperty("air_date", str(season, "air_date"));
            so.addProperty("episode_count", eps.size());
            so.addProperty("id", number);
            so.addProperty("name", "Season " + number);
            so.addProperty("overview", "");
            so.addProperty("season_number", number);
            so.addProperty("cover", absolute(str(s, "cover")));
            so.addProperty("cover_big", absolute(str(s, "cover")));
            seasons.add(so);

            JsonArray list = new JsonArray();
            int episodeNum = 0;
            for (JsonElement ee : eps) {
                JsonObject ep = ee.getAsJsonObject();
                episodeNum++;
                JsonObject info = new JsonObject();
                info.addProperty("movie_image", absolute("/covers/episode/" + str(ep, "id") + ".jpg"));
                info.addProperty("plot", str(ep, "plot"));
                info.addProperty("releasedate", str(ep, "releasedate"));
                info.addProperty("rating", str(s, "rating"));
                info.addProperty("duration_secs", ep.get("duration_secs").getAsLong());
                info.addProperty("duration", hms(ep.get("duration_secs").getAsLong()));
                info.addProperty("season", number);

                JsonObject eo = new JsonObject();
                eo.addProperty("id", str(ep, "id"));
                eo.addProperty("episode_num", episodeNum);
                eo.addProperty("title", str(ep, "title"));
                eo.addProperty("container_extension", str(s, "container_extension"));
                eo.add("info", info);
                eo.addProperty("custom_sid", "");
                eo.addProperty("added", str(s, "last_modified"));
                eo.addProperty("season", number);
                eo.addProperty("direct_source", "");
                list.add(eo);
            }
            episodes.add(String.valueOf(number), list);
        }
        JsonObject root = new JsonObject();
        root.add("seasons", seasons);
        root.add("info", seriesFields(s));
        root.add("episodes", episodes);
        return root;
    }

    /**
     * The channel's programmes repeat back to back from midnight UTC, so the listing starts with
     * the programme on now and the next ones follow.
     */
    private JsonObject shortEpg(String streamId, String limitText) {
        JsonArray listings = new JsonArray();
        JsonObject channel = findById("live_streams", "stream_id", streamId);
        if (channel != null && channel.has("epg")) {
            JsonArray programmes = channel.getAsJsonArray("epg");
            int limit = 4;
            try {
                if (limitText != null) limit = Math.max(1, Integer.parseInt(limitText));
            } catch (NumberFormatException ignored) {
            }
            long cycle = 0;
            for (JsonElement p : programmes) cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60;
            long now = nowSeconds();
            long t = now - Math.floorMod(now, 86400L);
            t += ((now - t) / cycle) * cycle;
            int i = 0;
            while (t + minutes(programmes, i) * 60 <= now) {
                t += minutes(programmes, i) * 60;
                i = (i + 1) % programmes.size();
            }
            for (int n = 0; n < limit; n++) {
                JsonObject p = programmes.get(i).getAsJsonObject();
                long end = t + p.get("minutes").getAsLong() * 60;
                JsonObject o = new JsonObject();
                o.addProperty("id", str(channel, "stream_id") + t);
                o.addProperty("epg_id", str(channel, "stream_id"));
                o.addProperty("title", b64(str(p, "title")));
                o.addProperty("lang", "en");
                o.addProperty("start", EPG_TIME.format(Instant.ofEpochSecond(t)));
                o.addProperty("end", EPG_TIME.format(Instant.ofEpochSecond(end)));
                o.addProperty("description", b64(str(p, "description")));
                o.addProperty("channel_id", str(channel, "epg_channel_id"));
                o.addProperty("start_timestamp", String.valueOf(t));
                o.addProperty("stop_timestamp", String.valueOf(end));
                listings.add(o);
                t = end;
                i = (i + 1) % programmes.size();
            }
        }
        JsonObject root = new JsonObject();
        root.add("epg_listings", listings);
        return root;
    }

    private static long minutes(JsonArray programmes, int i) {
        return programmes.get(i).getAsJsonObject().get("minutes").getAsLong();
    }

    // ── M3U ──

    private void getPhp(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject user = findUser(q.get("username"), q.get("password"));
        if (user == null || !isActive(user)) {
            sendText(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String type = q.getOrDefault("type", "m3u_plus");
        String output = q.getOrDefault("output", "ts");
        // Any output other than ts is answered with 400 here; a real provider also accepts
        // output=m3u8 and then lists HLS stream URLs in the playlist.
        if (!(type.equals("m3u_plus") || type.equals("m3u")) || !output.equals("ts")) {
            sendText(ex, 400, "text/plain", "Unsupported type or output");
            return;
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (JsonElement e : catalogue.getAsJsonArray("live_streams")) {
            JsonObject c = e.getAsJsonObject();
            String url = streamUrl(str(user, "username"), str(user, "password"), str(c, "stream_id"));
            if (type.equals("m3u_plus")) extinf(sb, c, str(c, "name"), categoryName(str(c, "category_id")), url);
            else sb.append("#EXTINF:-1,").append(str(c, "name")).append('\n').append(url).append('\n');
        }
        sendText(ex, 200, "audio/x-mpegurl; charset=utf-8", sb.toString());
    }

    private void playlist(HttpExchange ex, String name) throws IOException {
        JsonObject playlists = catalogue.getAsJsonObject("playlists");
        if (!playlists.has(name)) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        JsonObject pl = playlists.getAsJsonObject(name);
        String username = str(pl, "username");
        String password = "";
        for (JsonElement e : catalogue.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "username").equals(username)) password = str(e.getAsJsonObject(), "password");
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (JsonElement e : pl.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("stream_id")) {
                JsonObject c = findById("live_streams", "stream_id", str(entry, "stream_id"));
                extinf(sb, c, str(c, "name"), categoryName(str(c, "category_id")),
                    streamUrl(username, password, str(c, "stream_id")));
            } else {
                extinf(sb, null, str(entry, "name"), str(entry, "group"), absolute(str(entry, "path")));
            }
        }
        sendText(ex, 200, "audio/x-mpegurl; charset=utf-8", sb.toString());
    }

    private void extinf(StringBuilder sb, JsonObject channel, String name, String group, String url) {
        sb.append("#EXTINF:-1");
        if (channel != null) {
            sb.append(" tvg-id=\"").append(str(channel, "epg_channel_id")).append('"');
            sb.append(" tvg-name=\"").append(name).append('"');
            sb.append(" tvg-logo=\"").append(absolute(str(channel, "logo"))).append('"');
        } else {
            sb.append(" tvg-name=\"").append(name).append('"');
        }
        sb.append(" group-title=\"").append(group).append("\",").append(name).append('\n');
        sb.append(url).append('\n');
    }

    private String streamUrl(String username, String password, String streamId) {
        return url() + "/live/" + username + "/" + password + "/" + streamId + ".ts";
    }

    private String categoryName(String categoryId) {
        JsonObject c = findById("live_categories", "category_id", categoryId);
        return c == null ? "" : str(c, "category_name");
    }

    // ── Streams ──

    private void stream(HttpExchange ex, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length != 4) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        String kind = parts[0];
        JsonObject user = findUser(parts[1], parts[2]);
        if (user == null || !isActive(user)) {
            sendText(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String file = parts[3];
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "" : file.substring(dot + 1);
        boolean known;
        if (kind.equals("live")) {
            // A .ts name is accepted, but the body that sendMedia sends is a WAV file, not the
            // MPEG transport stream a real provider sends at this URL.
            known = findById("live_streams", "stream_id", id) != null && (ext.isEmpty() || ext.equals("ts"));
        } else if (kind.equals("movie")) {
            JsonObject m = findById("vod_streams", "stream_id", id);
            known = m != null && ext.equals(str(m, "container_extension"));
        } else {
            JsonObject s = seriesOfEpisode(id);
            known = s != null && ext.equals(str(s, "container_extension"));
        }
        if (!known) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        // max_connections from the user record is only reported in authResponse and is never
        // compared with this counter, so streams beyond it are still served, while a real provider
        // refuses a stream once the user is at the limit.
        AtomicInteger cons = counter(str(user, "username"));
        cons.incrementAndGet();
        try {
            // A live channel is served here as a file with a fixed size and an end, one that
            // answers Range requests, unlike a real live stream, which runs without end and has no
            // total length to seek in.
            sendMedia(ex, id, kind.equals("live") ? LIVE_SECONDS : MEDIA_SECONDS);
        } finally {
            cons.decrementAndGet();
        }
    }

    private JsonObject seriesOfEpisode(String episodeId) {
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                for (JsonElement ep : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (str(ep.getAsJsonObject(), "id").equals(episodeId)) return s;
                }
            }
        }
        return null;
    }

    /*
     * The media is a mono G.711 mu-law WAV tone whose pitch depends on the id, so streams differ. Its
     * bytes are made as they are sent, so an hour-long live file costs nothing until it is read.
     * A device decodes it (the FFmpeg renderer or the platform's G.711 decoder); Robolectric has no
     * decoder for it, so the player there plays it silently on its clock, as a device plays audio in
     * real time, instead of taking all of a PCM file at once.
     */
    private static void sendMedia(HttpExchange ex, String id, int seconds) throws IOException {
        long size = 44L + (long) SAMPLE_RATE * seconds;
        long from = 0;
        long to = size - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    from = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    from = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
                }
                if (from >= size || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            } catch (NumberFormatException ignored) {
                from = 0;
                to = size - 1;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        long length = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        byte[] header = wavHeader(seconds);
        double step = 2 * Math.PI * (220 + Math.floorMod(id.hashCode(), 8) * 55) / SAMPLE_RATE;
        byte[] chunk = new byte[8192];
        try (OutputStream out = ex.getResponseBody()) {
            for (long at = from; at <= to; ) {
                int n = (int) Math.min(chunk.length, to - at + 1);
                for (int i = 0; i < n; i++, at++) {
                    chunk[i] = at < 44 ? header[(int) at] : muLaw((int) (Math.sin(step * (at - 44)) * 0.3 * Short.MAX_VALUE));
                }
                out.write(chunk, 0, n);
            }
        } catch (IOException closedByPlayer) {
            // The player stops reading when it has buffered enough or is released.
        }
    }

    private static byte[] wavHeader(int seconds) {
        int dataSize = SAMPLE_RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 7).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE);
        b.putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return b.array();
    }

    /** G.711 mu-law encoding of one 16-bit sample. */
    private static byte muLaw(int pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(pcm), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    // ── Output helpers ──

    private void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        send(ex, code, body, 0, body.length);
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        send(ex, code, body, 0, body.length);
    }

    private static void send(HttpExchange ex, int code, byte[] body, int offset, int length) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, offset, length);
        }
    }

    // ── Catalogue helpers ──

    private JsonObject findById(String listKey, String idKey, String id) {
        if (id == null) return null;
        for (JsonElement e : catalogue.getAsJsonArray(listKey)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, idKey))) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String absolute(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? url() + pathOrUrl : pathOrUrl;
    }

    private static double fiveBased(JsonObject o) {
        return Math.round(o.get("rating").getAsDouble() * 5) / 10.0;
    }

    private static String hms(long secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
