// Replacement for the app's own server (not to be had here): a small HTTP server on loopback that
// serves only the paths the app calls, answering from what the app sent it before.
package replacementserver;

import com.google.gson.Gson;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.firebase.auth.FirebaseUser;

/**
 * Started by the host example and the tests. It listens on loopback on the port of the setting
 * "motobit.server.port" (default 8086, the port of the app's default server URL); the setting
 * "motobit.server.url" points the app at it.
 */
public class ReplacementServer {

    /** One request: its path below the base URL, query, body and the signed-in caller. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        /** The id token's claims; null on paths that need no sign-in. */
        public final Caller caller;

        Request(String method, String path, Map<String, String> query, byte[] body, Caller caller) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.caller = caller;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public <T> T bodyAs(Class<T> type) {
            return GSON.fromJson(bodyText(), type);
        }
    }

    /** The signed-in user a request comes from, as its id token says. */
    public static class Caller {
        public final String uid;
        public final String email;
        public final String name;
        public final String provider;

        Caller(String uid, String email, String name, String provider) {
            this.uid = uid;
            this.email = email;
            this.name = name;
            this.provider = provider;
        }
    }

    /** An answer: a status and a body (JSON unless said otherwise). */
    public static class Response {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(Object value) {
            return new Response(200, GSON.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public static Response text(String text) {
            return new Response(200, text.getBytes(StandardCharsets.UTF_8), "text/plain");
        }

        public static Response status(int status) {
            return new Response(status, new byte[0], "text/plain");
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private static ReplacementServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> routeNeedsSignIn = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    /** The part of the server that keeps the D-TRAS user ids. */
    public final DtrasPaths dtras = new DtrasPaths(this);

    /** The part of the server that keeps user profiles, statistics and the leaderboard. */
    public final ProfilePaths profile = new ProfilePaths(this);

    /** The part of the server that answers the version check and the coupons. */
    public final PremiumPaths premium = new PremiumPaths(this);

    /** The part of the server that keeps the reported hazard POIs. */
    public final PoiPaths pois = new PoiPaths(this);

    /** The rider chat's WebSocket, on the port after the server's (setting "motobit.chat.port"). */
    public final ChatSocket chat = new ChatSocket(Integer.getInteger("motobit.server.port", 8086));

    /** Public rides from the synced rides, and their import into planned routes. */
    public final PublicRidePaths publicRides = new PublicRidePaths(this);

    /** The part of the server that computes routes through waypoints and matches uploaded GPX. */
    public final RoutePlannerPaths routeplanner = new RoutePlannerPaths(this);

    /** The curves of the roads in the road data file (osm/curves). */
    public final CurvePaths curves = new CurvePaths(this);

    /** The part of the server that keeps the users' synced rides and planned routes. */
    public final RidePaths rides = new RidePaths(this);

    private ReplacementServer() throws IOException {
        int port = Integer.getInteger("motobit.server.port", 8086);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once. */
    public static synchronized ReplacementServer start() {
        if (running == null) {
            try {
                running = new ReplacementServer();
            } catch (IOException e) {
                throw new IllegalStateException("replacement server does not start", e);
            }
        }
        return running;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers a path (below the base URL, without leading slash) for a method. */
    public void route(String method, String path, boolean needsSignIn, Handler handler) {
        routes.put(method + " " + path, handler);
        routeNeedsSignIn.put(method + " " + path, needsSignIn);
    }

    /** Registers every path below a prefix, for paths that carry parameters (the directions path). */
    public void routePrefix(String method, String prefix, boolean needsSignIn, Handler handler) {
        route(method, prefix + "*", needsSignIn, handler);
    }

    /** Makes every path that starts with the prefix answer the status (0 ends it): server errors. */
    public synchronized void setFailing(String pathPrefix, int status) {
        if (status == 0) failing.remove(pathPrefix); else failing.put(pathPrefix, status);
    }

    /** "METHOD path" of every request served so far. */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(exchange);
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Response answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        synchronized (this) {
            log.add(method + " " + path);
            for (Map.Entry<String, Integer> entry : failing.entrySet()) {
                if (path.startsWith(entry.getKey())) return Response.status(entry.getValue());
            }
        }
        String key = method + " " + path;
        Handler handler = routes.get(key);
        for (String prefixKey : routes.keySet()) {
            if (handler == null && prefixKey.endsWith("*") && key.startsWith(prefixKey.substring(0, prefixKey.length() - 1))) {
                key = prefixKey;
                handler = routes.get(key);
            }
        }
        if (handler == null) return Response.status(404);
        Caller caller = null;
        if (routeNeedsSignIn.get(key)) {
            caller = checkIdToken(exchange.getRequestHeaders().getFirst("Authorization"));
            if (caller == null) return Response.status(401);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        return handler.handle(new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()), body, caller));
    }

    /** Checks a "Bearer <id token>": its signature with the shared secret and its expiry. */
    static Caller checkIdToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring(7).split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = FirebaseUser.sign(parts[0] + "." + parts[1]);
        byte[] given;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(expected, given)) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return new Caller(claims.get("sub").getAsString(), claims.get("email").getAsString(),
                claims.get("name").getAsString(), claims.getAsJsonObject("firebase").get("sign_in_provider").getAsString());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
