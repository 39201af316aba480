// Stands in for the club's REST API server (the calls of APIServices made through MyAPI) and for
// the file host its data points at: answers from a JSON data file, keeps changes in memory.
package net.renberia.appsport.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data file is one JSON object with the arrays clubs, teams, matchs (each with its events),
 * news, sponsors, versions and maintenance (one record per club_id). A string "now", "now+2d" or
 * "now-90m-10s" (units d, h, m, s) is replaced at load by that UTC time as "yyyy-MM-dd HH:mm:ss";
 * a match's date given that way is split into its date and hour fields.
 */
public class ApiStandIn {

    private static final Pattern NOW = Pattern.compile("now((?:[+-]\\d+[dhms])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhms])");
    private static final File FILES = new File("stubs/data/files");

    private final File dataFile;
    private final Properties config = new Properties();
    private final Map<Integer, byte[]> shared = new HashMap<>();
    private JsonObject data;
    private HttpServer server;
    private String baseUrl;
    private String origin;
    private String basePath;

    public ApiStandIn(File dataFile) {
        this.dataFile = dataFile;
    }

    public void start() throws IOException {
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        }
        baseUrl = config.getProperty("URLPath") + config.getProperty("IDSport") + "/";
        URI base = URI.create(baseUrl);
        origin = base.getScheme() + "://" + base.getRawAuthority();
        basePath = base.getRawPath();
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = resolveDates(JsonParser.parseReader(r)).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("matchs")) {
            JsonObject m = e.getAsJsonObject();
            String date = m.get("date").getAsString();
            if (!m.has("hour") && date.contains(" ")) {
                m.addProperty("date", date.substring(0, date.indexOf(' ')));
                m.addProperty("hour", date.substring(date.indexOf(' ') + 1));
            }
            if (!m.has("events")) m.add("events", new JsonArray());
            m.add("events", sorted(m.getAsJsonArray("events"), "time", true));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The image last shared for the event, as uploaded in the "splashscreen" part, or null. */
    public synchronized byte[] sharedImage(int eventId) {
        return shared.get(eventId);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                File f = new File(FILES, path.substring(7));
                if (f.getParentFile().equals(FILES) && f.isFile()) {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, null, null);
                }
                return;
            }
            if (!path.startsWith(basePath)) {
                send(ex, 404, null, null);
                return;
            }
            if (!signed(ex)) {
                send(ex, 401, null, null);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JsonElement answer = route(ex, path.substring(basePath.length()).split("/"), body);
            if (answer == null) {
                send(ex, 404, null, null);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        }
    }

    /** MyAPI's "basic" mode, as the club's server checks it. */
    private boolean signed(HttpExchange ex) {
        String timestamp = ex.getRequestHeaders().getFirst("X-Timestamp");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (timestamp == null || auth == null) return false;
        URI uri = ex.getRequestURI();
        String fullUrl = origin + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        String signing = ex.getRequestMethod() + " " + fullUrl.substring(baseUrl.length() - 2) + " " + timestamp;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(config.getProperty("WEBSERVICES_PWD").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signing.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (config.getProperty("WEBSERVICES_USER") + ":" + hex).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), auth.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the call or one of its ids is unknown (404). */
    private JsonElement route(HttpExchange ex, String[] s, byte[] body) throws IOException {
        List<Integer> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(ex.getRequestMethod());
        for (int i = 0; i < s.length; i++) {
            boolean num = s[i].matches("\\d{1,9}");
            if (num) ids.add(Integer.valueOf(s[i]));
            key.append(i == 0 ? " " : "/").append(num ? "#" : s[i]);
        }
        int a = ids.isEmpty() ? 0 : ids.get(0);
        int b = ids.size() < 2 ? 0 : ids.get(1);
        Set<Integer> teams = teams(ex.getRequestURI().getRawQuery());
        JsonObject o;
        switch (key.toString()) {
            case "GET matchs/home":
                return envelope(matchs(teams, 0, false));
            case "GET matchs/lives":
                return envelope(matchs(teams, 2, false));
            case "GET matchs/history":
                return envelope(matchs(teams, 3, true));
            case "GET matchs/#":
                return envelope(byId("matchs", a));
            case "PATCH matchs/#/follower/#":
                return b == 1 ? envelope(count(byId("matchs", a), "follower", 1)) : null;
            case "GET notifications/#/light/#": {
                JsonArray news = new JsonArray();
                for (JsonElement e : sorted(data.getAsJsonArray("news"), "date", true)) {
                    JsonObject n = e.getAsJsonObject();
                    String team = n.has("team_id") && !n.get("team_id").isJsonNull() ? n.get("team_id").getAsString() : "";
                    if (n.get("club_id").getAsInt() == a && news.size() < b
                            && (team.isEmpty() || team.equals("0") || teams.contains(Integer.valueOf(team)))) news.add(n);
                }
                return byId("clubs", a) == null ? null : envelope(news);
            }
            case "GET notifications/details/#/increase/#":
                o = byId("news", a);
                return envelope(b == 1 ? count(o, "view_counter", 1) : o);
            case "PATCH notifications/#/like":
                return envelope(count(byId("news", a), "like_counter", 1));
            case "PATCH notifications/#/not_like":
                return envelope(count(byId("news", a), "not_like_counter", 1));
            case "PATCH notifications/#/share":
                return envelope(count(byId("news", a), "share_counter", 1));
            case "PATCH events/#/like":
                return envelope(count(event(a), "like_counter", 1));
            case "PATCH events/#/not_like":
                return envelope(count(event(a), "not_like_counter", 1));
            case "PATCH events/#/share":
                return envelope(count(event(a), "share_counter", 1));
            case "PATCH events/#/applause":
            case "PATCH events/#/sweet_words": {
                String field = s[2];
                JsonObject posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                return envelope(count(event(a), field, posted.get(field).getAsInt()));
            }
            case "POST share/#/event/#": {
                o = event(b);
                byte[] image = part(ex.getRequestHeaders().getFirst("Content-Type"), body, "splashscreen");
                if (byId("clubs", a) == null || o == null || image == null) return null;
                shared.put(b, image);
                return envelope(o);
            }
            case "GET sponsors/#/active": {
                String now = utc(System.currentTimeMillis());
                JsonObject fallback = null;
                for (JsonElement e : data.getAsJsonArray("sponsors")) {
                    JsonObject sp = e.getAsJsonObject();
                    if (sp.get("club_id").getAsInt() != a) continue;
                    if (sp.get("defaut").getAsBoolean()) {
                        fallback = sp;
                    } else if (sp.get("is_active").getAsInt() == 1 && sp.get("start_date").getAsString().compareTo(now) <= 0
                            && sp.get("end_date").getAsString().compareTo(now) >= 0) {
                        return envelope(sp);
                    }
                }
                return envelope(fallback);
            }
            case "PATCH sponsors/#/increase":
                return envelope(count(byId("sponsors", a), "counter", 1));
            case "PATCH sponsors/#/increase_click":
                return envelope(count(byId("sponsors", a), "click_counter", 1));
            case "GET clubs/#":
                return envelope(byId("clubs", a));
            case "GET clubs/#/teams": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("teams")) {
                    if (e.getAsJsonObject().get("club_id").getAsInt() == a) list.add(e);
                }
                return byId("clubs", a) == null ? null : envelope(list);
            }
            case "POST login/version": {
                JsonObject posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : data.getAsJsonArray("versions")) {
                    JsonObject v = e.getAsJsonObject();
                    if (v.get("application").equals(posted.get("application")) && v.get("plateform").equals(posted.get("plateform"))) {
                        return envelope(v);
                    }
                }
                return null;
            }
            case "GET general/maintenance/#": {
                JsonObject m = null;
                for (JsonElement e : data.getAsJsonArray("maintenance")) {
                    if (e.getAsJsonObject().get("club_id").getAsInt() == a) m = e.getAsJsonObject();
                }
                if (m == null) return null;
                JsonObject answer = new JsonObject();
                answer.add("maintenance_compagnon", m.get("maintenance_compagnon"));
                answer.add("message", m.get("message"));
                return answer;
            }
            default:
                return null;
        }
    }

    /** Matches of the teams (either side), with the status when not 0, by date. */
    private JsonArray matchs(Set<Integer> teams, int status, boolean newestFirst) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("matchs")) {
            JsonObject m = e.getAsJsonObject();
            if ((teams.contains(m.get("team_id_1").getAsInt()) || teams.contains(m.get("team_id_2").getAsInt()))
                    && (status == 0 || m.get("match_status_id").getAsInt() == status)) list.add(m);
        }
        return sorted(list, null, newestFirst);
    }

    private static Set<Integer> teams(String rawQuery) throws IOException {
        Set<Integer> teams = new HashSet<>();
        for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (!param.startsWith("teams=")) continue;
            for (String t : URLDecoder.decode(param.substring(6), "UTF-8").split(",")) {
                if (t.trim().matches("\\d{1,9}")) teams.add(Integer.valueOf(t.trim()));
            }
        }
        return teams;
    }

    private JsonObject byId(String name, int id) {
        for (JsonElement e : data.getAsJsonArray(name)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject event(int id) {
        for (JsonElement m : data.getAsJsonArray("matchs")) {
            for (JsonElement e : m.getAsJsonObject().getAsJsonArray("events")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject count(JsonObject o, String field, int n) {
        if (o != null) o.addProperty(field, (o.has(field) ? o.get(field).getAsInt() : 0) + n);
        return o;
    }

    private static JsonObject envelope(JsonElement content) {
        if (content == null) return null;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        answer.add("data", content);
        return answer;
    }

    /** Sorted by the field (a match: date and hour), oldest first unless newestFirst. */
    private static JsonArray sorted(JsonArray in, final String field, boolean newestFirst) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : in) list.add(e.getAsJsonObject());
        Comparator<JsonObject> order = Comparator.comparing(o -> field != null ? o.get(field).getAsString()
                : o.get("date").getAsString() + " " + o.get("hour").getAsString());
        Collections.sort(list, newestFirst ? order.reversed() : order);
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(resolveDates(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long t = System.currentTimeMillis();
                Matcher o = OFFSET.matcher(m.group(1));
                while (o.find()) {
                    t += Long.parseLong(o.group(1).replace("+", "")) * 1000L * ("s".equals(o.group(2)) ? 1
                            : "m".equals(o.group(2)) ? 60 : "h".equals(o.group(2)) ? 3600 : 86400);
                }
                return new JsonPrimitive(utc(t));
            }
        }
        return e;
    }

    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** The content of the multipart/form-data part of that name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : text.split(Pattern.quote(boundary))) {
            int end = p.indexOf("\r\n\r\n");
            if (end < 0 || !p.substring(0, end).contains("name=\"" + name + "\"")) continue;
            String content = p.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
