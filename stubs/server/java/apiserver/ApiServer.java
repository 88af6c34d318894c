/*
 * Stand-in for the app's API server (test code, not part of the app). It binds 127.0.0.1 only,
 * keeps all state in memory, seeds it from stubs/server/seed.json and computes every answer from
 * that state. Only the JDK's com.sun.net.httpserver and Gson are used.
 *
 * Shapes, as the app's async tasks read them:
 *   success  200 {"status":"success","data":...}
 *   failure  4xx {"error":{"message":...,"errors":...}}  (errors only where a task reads it)
 *   lists    200 {"page":p,"pages":n,"data":[...]}        (?page=1-based&limit=, capped by page_size_max)
 *   dates    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC
 *
 * Run: java -cp <classes>:gson.jar apiserver.ApiServer [port, default 8080] [seed, default stubs/server/seed.json]
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's endpoints from in-memory maps filled by load(), which deep-copies seed records
 * and stamps any missing createdAt/updatedAt. Requests run on a pool of four daemon threads, but
 * handle() calls route() while holding the instance's lock, so the maps and nextId are touched by
 * one request at a time. route() answers login, sign-up, place types and device-token deletion
 * without a login; the other known paths need a bearer token that session() issued. BadRequest
 * becomes 400 and other runtime errors become 500, and handle() then applies the successCode and
 * bodilessFailures switches that a test may set.
 */
public final class ApiServer {

    private static final String PREFIX = "/api/v1/";
    private static final DateTimeFormatter ISO_OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** What StatisticFragment.getStringServerDate sends, e.g. 2024-05-01T08:30:00+0700. */
    private static final DateTimeFormatter APP_RANGE_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state (guarded by this) ----
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // id -> user record
    private final Map<String, JsonObject> places = new LinkedHashMap<>();     // _id -> place record
    private final Map<String, JsonObject> placeTypes = new LinkedHashMap<>(); // _id -> type record
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();    // _id (QR code) -> ticket
    private final Map<String, String> districts = new LinkedHashMap<>();      // district id -> name
    private final Map<String, String> warnings = new LinkedHashMap<>();       // status -> warning text
    private final Map<String, String> sessions = new LinkedHashMap<>();       // bearer token -> user id
    private final Map<String, JsonObject> deviceTokens = new LinkedHashMap<>(); // push token -> record
    private final List<JsonObject> histories = new ArrayList<>();             // check-ins, oldest first
    private int pageSizeMax;
    private int recentMinutes;
    private int nextId = 1;

    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;
    /** Set by a test: failures go out with their code and no body, as some servers and proxies send them. */
    public volatile boolean bodilessFailures;
    /** Set by a test: the code that successes go out with, such as 201 Created. */
    public volatile int successCode = 200;

    private ApiServer() {
    }

    // ===================================================================== public API

    public static ApiServer start(int port, Path seedFile) throws IOException {
        ApiServer s = new ApiServer();
        s.load(JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        ApiServer s = start(port, seed);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("http://127.0.0.1:" + s.port());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ===================================================================== seed

    private void load(JsonObject seed) {
        String now = now();
        pageSizeMax = seed.has("page_size_max") ? seed.get("page_size_max").getAsInt() : 10;
        recentMinutes = seed.has("recent_minutes") ? seed.get("recent_minutes").getAsInt() : 30;
        if (seed.has("warnings")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("warnings").entrySet()) {
                warnings.put(e.getKey(), e.getValue().getAsString());
            }
        }
        for (JsonElement e : array(seed, "districts")) {
            districts.put(str(e.getAsJsonObject(), "_id"), str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : array(seed, "place_types")) {
            JsonObject t = stamped(e.getAsJsonObject(), now);
            placeTypes.put(str(t, "_id"), t);
        }
        for (JsonElement e : array(seed, "places")) {
            JsonObject p = stamped(e.getAsJsonObject(), now);
            String ward = str(p, "wardNumber");
            if (ward != null && !p.has("district") && ward.length() >= 4) {
                p.addProperty("district", ward.substring(0, 4));
            }
            places.put(str(p, "_id"), p);
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = stamped(e.getAsJsonObject(), now);
            if (!u.has("places")) {
                u.add("places", new JsonArray());
            }
            users.put(str(u, "id"), u);
        }
        for (JsonElement e : array(seed, "tickets")) {
            JsonObject t = stamped(e.getAsJsonObject(), now);
            tickets.put(str(t, "_id"), t);
        }
    }

    private static JsonObject stamped(JsonObject o, String now) {
        JsonObject c = o.deepCopy();
        if (!c.has("createdAt")) c.addProperty("createdAt", now);
        if (!c.has("updatedAt")) c.addProperty("updatedAt", str(c, "createdAt"));
        return c;
    }

    // ===================================================================== HTTP plumbing

    /** An answer: HTTP code and JSON body. */
    private static final class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) {
                reply = fail(404, "Không tìm thấy: " + path);
            } else {
                byte[] raw = readAll(ex.getRequestBody());
                synchronized (this) {
                    reply = route(ex.getRequestMethod(), path.substring(PREFIX.length()), ex, raw);
                }
            }
        } catch (BadRequest e) {
            reply = fail(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = fail(500, "Lỗi server: " + e);
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        int code = reply.code == 200 ? successCode : reply.code;
        boolean bodiless = bodilessFailures && code >= 400;
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bodiless ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!bodiless) {
                os.write(out);
            }
        }
    }

    private Reply route(String method, String path, HttpExchange ex, byte[] raw) {
        String[] seg = path.split("/");
        for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i].replace("+", "%2B"));
        String key = method + " " + path;
        // Endpoints that need no login. The app's logout (LoginHelper.onLogout) deletes its device
        // token without a bearer token, so that one is keyed by the push token alone.
        if (key.equals("POST auth/login")) return login(body(raw));
        if (key.equals("POST auth/signup/owner-place")) return signup(body(raw));
        if (key.equals("GET placeTypes")) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : placeTypes.values()) all.add(typeJson(t));
            return list(all, ex);
        }
        if (method.equals("DELETE") && seg.length == 3 && seg[0].equals("deviceTokens") && seg[1].equals("token")) {
            return deleteDeviceToken(seg[2]);
        }

        boolean known = key.equals("POST auth/change-password") || key.equals("GET places") || key.equals("POST places")
                || key.equals("POST deviceTokens") || key.equals("POST histories/check-in")
                || key.equals("POST histories/check-out") || key.equals("POST histories/count")
                || (method.equals("GET") && seg[0].equals("tickets") && (seg.length == 2 || (seg.length == 3 && seg[1].equals("number"))));
        if (!known) return fail(404, "Không tìm thấy: " + method + " /api/v1/" + path);

        JsonObject me = caller(ex);
        if (me == null) return fail(401, "Phiên đăng nhập không hợp lệ hoặc đã hết hạn");

        switch (key) {
            case "POST auth/change-password": return changePassword(me, body(raw));
            case "GET places": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject p : placesOf(me)) all.add(placeJson(p));
                return list(all, ex);
            }
            case "POST places": return postPlace(me, body(raw));
            case "POST deviceTokens": return postDeviceToken(me, body(raw));
            case "POST histories/check-in": return checkIn(me, body(raw));
            case "POST histories/check-out": return checkOut(me, body(raw));
            case "POST histories/count": return count(body(raw));
            default:
                JsonObject t = seg.length == 2 ? tickets.get(seg[1]) : byNumber(seg[2]);
                if (t == null) return fail(404, "Không tìm thấy ticket");
                return ok(ticketJson(t));
        }
    }

    private JsonObject caller(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String userId = sessions.get(h.substring(7).trim());
        return userId == null ? null : users.get(userId);
    }

    /** JSON body, or a form-encoded one (AndroidNetworking's addBodyParameter) as string fields. */
    private static JsonObject body(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        if (!text.startsWith("{")) {
            JsonObject o = new JsonObject();
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    o.addProperty(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
            return o;
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BadRequest("Dữ liệu JSON không hợp lệ");
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    // ===================================================================== auth

    private Reply login(JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        if (email == null || password == null) {
            return failList(400, "Thiếu email hoặc mật khẩu", email == null ? "email" : "password", "Hãy nhập email và mật khẩu");
        }
        JsonObject u = byEmail(email);
        if (u == null || !password.equals(str(u, "password"))) {
            return failList(400, "Đăng nhập không thành công", u == null ? "email" : "password", "Email hoặc mật khẩu không đúng");
        }
        return ok(session(u));
    }

    private Reply signup(JsonObject b) {
        String fullName = str(b, "full_name");
        String email = str(b, "email");
        String password = str(b, "password");
        if (fullName == null) return failList(400, "Đăng ký không thành công", "full_name", "Hãy nhập họ tên");
        if (email == null || !email.contains("@")) return failList(400, "Đăng ký không thành công", "email", "Email không hợp lệ");
        if (password == null || password.length() < 6) {
            return failList(400, "Đăng ký không thành công", "password", "Mật khẩu phải có ít nhất 6 ký tự");
        }
        if (byEmail(email) != null) return failList(409, "Đăng ký không thành công", "email", "Email " + email + " đã được sử dụng");
        JsonObject u = new JsonObject();
        u.addProperty("id", newId("user"));
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("full_name", fullName);
        u.addProperty("role", "owner-place");
        u.add("places", new JsonArray());
        u.addProperty("createdAt", now());
        u.addProperty("updatedAt", str(u, "createdAt"));
        users.put(str(u, "id"), u);
        return ok(session(u));
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(u, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", userJson(u));
        return data;
    }

    private Reply changePassword(JsonObject me, JsonObject b) {
        String current = str(b, "currentPassword");
        String next = str(b, "newPassword");
        if (current == null || next == null) return fail(400, "Hãy nhập mật khẩu hiện tại và mật khẩu mới");
        if (!current.equals(str(me, "password"))) return fail(400, "Mật khẩu hiện tại không đúng!");
        if (next.length() < 6) return fail(400, "Mật khẩu mới phải có ít nhất 6 ký tự");
        me.addProperty("password", next);
        me.addProperty("updatedAt", now());
        return ok(userJson(me));
    }

    // ===================================================================== places

    /** The places the caller may pick: a moderator's linked places, an owner's own place. */
    private List<JsonObject> placesOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        if ("moderator".equals(str(u, "role"))) {
            for (JsonElement id : u.getAsJsonArray("places")) {
                JsonObject p = places.get(id.getAsString());
                if (p != null) out.add(p);
            }
        } else if (str(u, "owner_place") != null && places.containsKey(str(u, "owner_place"))) {
            out.add(places.get(str(u, "owner_place")));
        }
        return out;
    }

    private Reply postPlace(JsonObject me, JsonObject b) {
        if (!"owner-place".equals(str(me, "role"))) return failObj(403, "Chỉ chủ địa điểm mới được đăng ký địa điểm");
        if (str(me, "owner_place") != null) return failObj(409, "Tài khoản này đã có địa điểm");
        String name = str(b, "name");
        String type = str(b, "placeType");
        String ward = str(b, "wardNumber");
        String phone = str(b, "phone_number");
        if (name == null) return failObj(400, "Hãy nhập tên địa điểm");
        if (phone == null) return failObj(400, "Hãy nhập số điện thoại");
        if (type == null || !placeTypes.containsKey(type)) return failObj(400, "Loại địa điểm không hợp lệ");
        String district = str(b, "district");
        if (district == null && ward != null && ward.length() == 6) district = ward.substring(0, 4);
        if (ward == null || ward.length() != 6 || !districts.containsKey(district) || !ward.startsWith(district)) {
            return failObj(400, "Phường/xã không hợp lệ");
        }
        JsonObject p = new JsonObject();
        p.addProperty("_id", newId("place"));
        p.addProperty("name", name);
        p.addProperty("placeType", type);
        p.addProperty("wardNumber", ward);
        p.addProperty("district", district);
        p.addProperty("phone_number", phone);
        if (str(b, "address") != null) p.addProperty("address", str(b, "address"));
        p.addProperty("owner", str(me, "id"));
        p.addProperty("createdAt", now());
        p.addProperty("updatedAt", str(p, "createdAt"));
        places.put(str(p, "_id"), p);
        me.addProperty("owner_place", str(p, "_id"));
        me.addProperty("updatedAt", now());
        return ok(placeJson(p));
    }

    /** One page of already-shaped items: ?page (1-based) and ?limit, capped by page_size_max. */
    private Reply list(List<JsonObject> all, HttpExchange ex) {
        Map<String, String> q = query(ex);
        int limit = Math.min(Math.max(intOr(q.get("limit"), pageSizeMax), 1), pageSizeMax);
        int page = Math.max(intOr(q.get("page"), 1), 1);
        int pages = Math.max(1, (all.size() + limit - 1) / limit);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            data.add(all.get(i));
        }
        JsonObject r = new JsonObject();
        r.addProperty("page", page);
        r.addProperty("pages", pages);
        r.add("data", data);
        return new Reply(200, r);
    }

    // ===================================================================== device tokens

    private Reply postDeviceToken(JsonObject me, JsonObject b) {
        String token = str(b, "token");
        if (token == null) return fail(400, "Thiếu token");
        JsonObject d = deviceTokens.get(token);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("_id", newId("deviceToken"));
            d.addProperty("token", token);
            d.addProperty("createdAt", now());
            deviceTokens.put(token, d);
        }
        d.addProperty("platform", str(b, "platform") == null ? "android" : str(b, "platform"));
        d.addProperty("user", str(me, "id"));
        d.addProperty("updatedAt", now());
        return ok(d.deepCopy());
    }

    private Reply deleteDeviceToken(String token) {
        JsonObject d = deviceTokens.remove(token);
        if (d == null) return fail(404, "Không tìm thấy device token");
        return ok(d);
    }

    // ===================================================================== check-in / out / count

    private Reply checkIn(JsonObject me, JsonObject b) {
        JsonObject t = ticketFrom(b);
        if (t == null) return fail(404, "Không tìm thấy ticket");
        Reply placeProblem = placeProblem(me, str(b, "checkin_place"));
        if (placeProblem != null) return placeProblem;
        JsonObject open = openHistory(str(t, "_id"));
        if (open != null) {
            JsonObject errors = new JsonObject();
            errors.addProperty("last_checkin_time", str(open, "checkin_time"));
            errors.addProperty("last_checkin_place", placeName(str(open, "checkin_place")));
            errors.addProperty("warning", warningFor(t) == null ? "" : warningFor(t));
            return failWith(409, "Ticket " + str(t, "ticket_number") + " đã check in và chưa check out", errors);
        }
        String now = now();
        JsonObject h = new JsonObject();
        h.addProperty("_id", newId("history"));
        h.addProperty("ticket", str(t, "_id"));
        h.addProperty("checkin_place", str(b, "checkin_place"));
        h.addProperty("checkin_time", now);
        h.addProperty("moderator", str(me, "id"));
        h.addProperty("createdAt", now);
        h.addProperty("updatedAt", now);
        h.addProperty("is_first_checkin", lastHistory(str(t, "_id")) == null);
        histories.add(h);
        JsonObject data = h.deepCopy();
        String holder = holderName(t);
        data.addProperty("message", "Check in thành công: vé <b>" + str(t, "ticket_number") + "</b>"
                + (holder == null ? "" : " (" + holder + ")") + " tại " + placeName(str(h, "checkin_place")));
        if (warningFor(t) != null) data.addProperty("warning", warningFor(t));
        return ok(data);
    }

    private Reply checkOut(JsonObject me, JsonObject b) {
        JsonObject t = ticketFrom(b);
        if (t == null) return fail(404, "Không tìm thấy ticket");
        Reply placeProblem = placeProblem(me, str(b, "checkin_place"));
        if (placeProblem != null) return placeProblem;
        JsonObject open = openHistory(str(t, "_id"));
        if (open == null) return fail(400, "Ticket " + str(t, "ticket_number") + " chưa check in");
        String now = now();
        open.addProperty("checkout_time", now);
        open.addProperty("checkout_place", str(b, "checkin_place"));
        open.addProperty("updatedAt", now);
        JsonObject data = new JsonObject();
        for (String k : new String[]{"_id", "ticket", "checkin_place", "checkin_time", "moderator", "createdAt", "updatedAt", "is_first_checkin"}) {
            data.add(k, open.get(k));
        }
        String holder = holderName(t);
        data.addProperty("message", "Check out thành công: vé <b>" + str(t, "ticket_number") + "</b>"
                + (holder == null ? "" : " (" + holder + ")") + " tại " + placeName(str(b, "checkin_place")));
        if (warningFor(t) != null) data.addProperty("warning", warningFor(t));
        return ok(data);
    }

    private Reply count(JsonObject b) {
        String placeId = str(b, "placeId") != null ? str(b, "placeId") : str(b, "place");
        if (placeId == null) return fail(400, "Thiếu địa điểm");
        if (!places.containsKey(placeId)) return fail(404, "Không tìm thấy địa điểm");
        int minutes = intOr(str(b, "time"), recentMinutes);
        Instant now = Instant.now();
        Instant recentFrom = now.minus(minutes, ChronoUnit.MINUTES);
        String fromText = str(b, "from");
        String toText = str(b, "to");
        Instant from = null;
        Instant to = null;
        if (fromText != null && toText != null) {
            from = parseInstant(fromText);
            to = parseInstant(toText);
            if (from.isAfter(to)) return fail(400, "Từ ngày phải nhỏ hơn hoặc bằng đến ngày");
        }
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        int recent = 0;
        int day = 0;
        for (JsonObject h : histories) {
            if (!placeId.equals(str(h, "checkin_place"))) continue;
            Instant at = Instant.from(ISO_OUT.parse(str(h, "checkin_time")));
            if (!at.isBefore(recentFrom)) recent++;
            if (from != null ? !at.isBefore(from) && !at.isAfter(to)
                    : at.atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) day++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("place", placeId);
        data.addProperty("recent", recent);
        data.addProperty("today", day);
        data.addProperty("time", String.valueOf(minutes));
        if (from != null) {
            data.addProperty("from", ISO_OUT.format(from));
            data.addProperty("to", ISO_OUT.format(to));
        }
        return ok(data);
    }

    /** Check-in and check-out body: ticket (code or number), ticket_number, or id_tokhai. */
    private JsonObject ticketFrom(JsonObject b) {
        if (str(b, "ticket") == null && str(b, "ticket_number") == null && str(b, "id_tokhai") == null) {
            throw new BadRequest("Thiếu mã ticket");
        }
        for (String k : new String[]{"ticket", "ticket_number", "id_tokhai"}) {
            String v = str(b, k);
            if (v != null) {
                JsonObject t = tickets.containsKey(v) ? tickets.get(v) : byNumber(v);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** null when the caller may work at that place, else the refusal. */
    private Reply placeProblem(JsonObject me, String placeId) {
        if (placeId == null) return fail(400, "Thiếu địa điểm");
        if (!places.containsKey(placeId)) return fail(404, "Không tìm thấy địa điểm");
        if (!placesOf(me).contains(places.get(placeId))) return fail(403, "Tài khoản không thuộc địa điểm này");
        return null;
    }

    private JsonObject openHistory(String ticketId) {
        JsonObject last = lastHistory(ticketId);
        return last != null && !last.has("checkout_time") ? last : null;
    }

    private JsonObject lastHistory(String ticketId) {
        for (int i = histories.size() - 1; i >= 0; i--) {
            if (ticketId.equals(str(histories.get(i), "ticket"))) return histories.get(i);
        }
        return null;
    }

    private String warningFor(JsonObject t) {
        String w = warnings.get(str(t, "status"));
        return w != null ? w : warnings.get(holderStatus(t));
    }

    // ===================================================================== JSON views (keys as the app's models)

    /** UserModel: id, email, full_name, role, owner_place, places, createdAt, updatedAt. */
    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "email", "full_name", "role"}) o.add(k, u.get(k));
        String own = str(u, "owner_place");
        if (own != null && places.containsKey(own)) o.add("owner_place", placeJson(places.get(own)));
        JsonArray ps = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("places")) {
            if (places.containsKey(id.getAsString())) ps.add(placeJson(places.get(id.getAsString())));
        }
        o.add("places", ps);
        o.add("createdAt", u.get("createdAt"));
        o.add("updatedAt", u.get("updatedAt"));
        return o;
    }

    /** PlaceModel (_id, name, createdAt, updatedAt, thumbnail{url}) plus what was registered. */
    private static JsonObject placeJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "name", "placeType", "wardNumber", "district", "phone_number", "address", "thumbnail", "createdAt", "updatedAt"}) {
            if (p.has(k)) o.add(k, p.get(k).deepCopy());
        }
        return o;
    }

    /** PlaceTypeModel: _id, name, createdAt, updatedAt. */
    private static JsonObject typeJson(JsonObject t) {
        return t.deepCopy();
    }

    /** TicketInfoModel; holder_info (HolderInfoModel) only for an assigned ticket. */
    private JsonObject ticketJson(JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("_id", t.get("_id"));
        o.add("ticket_number", t.get("ticket_number"));
        o.add("status", t.get("status"));
        o.addProperty("holder_status", holderStatus(t));
        if (t.has("holder")) o.add("holder", t.get("holder"));
        if (t.has("holder_info")) o.add("holder_info", t.get("holder_info").deepCopy());
        o.add("createdAt", t.get("createdAt"));
        o.add("updatedAt", t.get("updatedAt"));
        JsonObject last = lastHistory(str(t, "_id"));
        if (last != null) {
            o.add("last_checkin_time", last.get("checkin_time"));
            o.addProperty("last_checkin_place", placeName(str(last, "checkin_place")));
        }
        return o;
    }

    private static String holderStatus(JsonObject t) {
        return t.has("holder_info") ? "assigned" : "unassigned";
    }

    private static String holderName(JsonObject t) {
        return t.has("holder_info") ? str(t.getAsJsonObject("holder_info"), "full_name") : null;
    }

    private String placeName(String placeId) {
        JsonObject p = placeId == null ? null : places.get(placeId);
        return p == null ? "" : str(p, "name");
    }

    // ===================================================================== replies

    private static Reply ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.add("data", data);
        return new Reply(200, r);
    }

    private static Reply fail(int code, String message) {
        return failWith(code, message, null);
    }

    private static Reply failWith(int code, String message, JsonElement errors) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        if (errors != null) e.add("errors", errors);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return new Reply(code, r);
    }

    /** Login/sign-up form: errors is an array of {field, message} (the tasks read errors[0].message). */
    private static Reply failList(int code, String message, String field, String fieldMessage) {
        JsonObject item = new JsonObject();
        item.addProperty("field", field);
        item.addProperty("message", fieldMessage);
        JsonArray errors = new JsonArray();
        errors.add(item);
        return failWith(code, message, errors);
    }

    /** Place form: errors is an object with a message (PostPlaceAsyncTask reads errors.message). */
    private static Reply failObj(int code, String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty("message", message);
        return failWith(code, message, errors);
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    // ===================================================================== small helpers

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    private JsonObject byNumber(String number) {
        for (JsonObject t : tickets.values()) {
            if (number.equals(str(t, "ticket_number"))) return t;
        }
        return null;
    }

    private String newId(String kind) {
        return kind + "-n" + (nextId++);
    }

    private static String now() {
        return ISO_OUT.format(Instant.now());
    }

    /** yyyy-MM-dd'T'HH:mm:ssZ (what the app sends), ISO-8601 with offset or Z, or yyyy-MM-dd (local). */
    private static Instant parseInstant(String s) {
        try {
            return OffsetDateTime.parse(s, APP_RANGE_IN).toInstant();
        } catch (DateTimeParseException ignored) {
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException ignored) {
        }
        try {
            return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            throw new BadRequest("Ngày không hợp lệ: " + s);
        }
    }

    /** A non-blank string value (numbers as text), else null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            throw new BadRequest("Mã hoá URL không hợp lệ: " + s);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
