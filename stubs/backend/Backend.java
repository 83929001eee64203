/*
 * Stand-in for the channel's media back end (API, static site, guide, pay-TV sign-in), which
 * cannot be had here. A small HTTP server on the JDK's com.sun.net.httpserver that serves one
 * channel from the data files in stubs/backend/data and does the work itself: sign-in against
 * the stored users, tokens, favourites and positions per user, search, paging, the guide by time,
 * entitlements, tracking. Each area registers its routes (CatalogArea, UserArea, GuideArea,
 * PayTvArea). The app is pointed at it by the system property "backend.url" (AppConsts).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Backend {

    /** The data files: channel.json, clips.json, live.json, users.json, captions/. */
    public static File dataDir = new File("stubs/backend/data");

    /** Answers what a route gives: JSONObject or JSONArray (JSON), String (text or HTML), byte[] (PNG), null (empty). */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** One request: its method, path match, query and form parameters, headers. */
    public final class Call {
        public final HttpExchange exchange;
        public final Matcher match;
        public final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange, Matcher match) throws IOException {
            this.exchange = exchange;
            this.match = match;
            parse(exchange.getRequestURI().getRawQuery());
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String key) {
            return params.get(key);
        }

        public int group(int i) {
            return Integer.parseInt(match.group(i));
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The signed-in user of the request's token, or null. */
        public User user() {
            String token = header("sky-token");
            return token != null ? sessions.get(token) : null;
        }
    }

    /** A stored user and what the back end keeps for them. */
    public static final class User {
        public final JSONObject json;
        public final Set<String> skus = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final Set<Integer> favorites = Collections.synchronizedSet(new LinkedHashSet<Integer>());
        /** Last position (s) by clip, most recently played last. */
        public final Map<Integer, Integer> positions = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());

        User(JSONObject json) {
            this.json = json;
            JSONArray list = json.optJSONArray("skus");
            for (int i = 0; list != null && i < list.length(); i++)
                skus.add(list.optString(i));
        }
    }

    private final List<Object[]> routes = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    public JSONObject channel;
    public final Map<Integer, JSONObject> clips = new LinkedHashMap<>();
    public final List<JSONObject> liveChannels = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** Tracking events received, each with its "event" and fields. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Checks a store receipt with its store ("amazon" or "google", the posted fields). The stores'
     * billing cannot be had here and answers unpaid, so no receipt is confirmed; only a test may
     * put another check in its place.
     */
    public volatile BiPredicate<String, Map<String, String>> receiptCheck = (store, receipt) -> false;
    /** "METHOD path?query Cache-Control" of every request. */
    public final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

    /** Starts on a free loopback port. */
    public static Backend start() throws Exception {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.baseUrl = "http://127.0.0.1:" + backend.server.getAddress().getPort();
        backend.load();
        UserArea.register(backend, CatalogArea.register(backend));
        GuideArea.register(backend);
        PayTvArea.register(backend);
        MediaArea.register(backend);
        ProviderPagesArea.register(backend);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route for the method and the path pattern; "{code}" stands for the channel code. */
    public void route(String method, String path, Route route) {
        routes.add(new Object[]{method, Pattern.compile(path.replace("{code}", code())), route});
    }

    public String code() {
        return channel.optString("code");
    }

    /** A data file, with "$BASE" standing for this server's base URL. */
    Object readData(String name) throws Exception {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JSONTokener(text.replace("$BASE", baseUrl)).nextValue();
    }

    private void load() throws Exception {
        channel = (JSONObject) readData("channel.json");
        JSONArray list = (JSONArray) readData("clips.json");
        for (int i = 0; i < list.length(); i++)
            clips.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        list = (JSONArray) readData("live.json");
        for (int i = 0; i < list.length(); i++) {
            liveChannels.add(list.getJSONObject(i));
            clips.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        list = (JSONArray) readData("users.json");
        for (int i = 0; i < list.length(); i++)
            users.add(new User(list.getJSONObject(i)));
    }

    /** Opens a session for the user: the reply with its token, external id and entitlements. */
    public JSONObject session(User user) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return ok(new JSONObject().put("token", token).put("ext_id", user.json.getString("email"))
                .put("entitlements", new JSONArray(user.skus)));
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    public static JSONObject fail(int status, String message) throws Exception {
        return new JSONObject().put("success", false).put("status", String.valueOf(status)).put("data", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String uri = exchange.getRequestURI().toString();
        int status = 404;
        byte[] body = "<!DOCTYPE html><html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        String type = "text/html";
        try {
            for (Object[] route : routes) {
                Matcher match = ((Pattern) route[1]).matcher(exchange.getRequestURI().getPath());
                if (route[0].equals(method) && match.matches()) {
                    Object answer = ((Route) route[2]).answer(new Call(exchange, match));
                    status = 200;
                    type = answer instanceof byte[] ? "image/png" : answer instanceof String && ((String) answer).startsWith("<")
                            ? "text/html" : answer instanceof String || answer == null ? "text/plain" : "application/json";
                    body = answer instanceof byte[] ? (byte[]) answer : (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
                    break;
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        accessLog.add(method + " " + uri + " " + exchange.getRequestHeaders().getFirst("Cache-Control"));
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
