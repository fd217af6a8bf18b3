package com.callalin.server;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's HTTP servers (Bolt, Inface sdk-api, push, store/stamp, toy server, ...), which are
 * not part of this program: one plain server on 127.0.0.1 (an ephemeral port). {@link #start()} points every
 * SDK server URL at it through {@link NXPApplicationConfigManager#SERVER_URL_OVERRIDE}, so each server type
 * is reached under its own first path segment ("/Bolt", "/InfaceSdkApi", "/Push", "/Store", ...).
 *
 * Endpoints: each endpoint family is a class of this package whose name ends in "Endpoints" and that
 * implements {@link Endpoints}; {@link #start()} finds them and calls {@link Endpoints#register}, which adds
 * its handlers with {@link #on(String, String, Handler)}. A path pattern such as
 * "/Push/sdk/push/token" or "/InfaceSdkApi/contents/consent-popup/gid/{gid}" matches segment by segment;
 * "{name}" takes any one segment, read back with {@link Call#pathVariable(String)}.
 */
public final class GameServerStandIn {

    /** One endpoint family: adds its handlers when the server starts. */
    public interface Endpoints {
        void register(GameServerStandIn server);
    }

    /** Answers one request. */
    public interface Handler {
        Answer handle(Call call) throws Exception;
    }

    /** The request as received. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> pathVariables = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String pathVariable(String name) {
            return pathVariables.get(name);
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (empty when there is no body). */
        public JsonObject json() {
            String text = bodyString();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, headers and body. */
    public static final class Answer {
        public final int status;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        public Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public static Answer json(int status, Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            Answer answer = new Answer(status, text.getBytes(StandardCharsets.UTF_8));
            answer.headers.put("Content-Type", "application/json; charset=utf-8");
            return answer;
        }

        public static Answer json(Object value) {
            return json(200, value);
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static final Gson GSON = new Gson();

    private static GameServerStandIn running;

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Every request received, in order. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    private GameServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server (once), registers every endpoint family, and points the SDK's server URLs at it. */
    public static synchronized GameServerStandIn start() {
        if (running != null) {
            // A test may have cleared the setting since.
            System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, running.baseUrl());
            return running;
        }
        try {
            GameServerStandIn standIn = new GameServerStandIn();
            for (Endpoints family : findEndpoints()) family.register(standIn);
            standIn.server.start();
            System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, standIn.baseUrl());
            running = standIn;
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        System.clearProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE);
        running = null;
    }

    /** The running server, or null. */
    public static synchronized GameServerStandIn get() {
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a handler for a method ("GET", "POST", ...; null for any) and a path pattern. */
    public void on(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, pathPattern.split("/"), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    exchange.getRequestBody().readAllBytes());
            calls.add(call);
            Route route = null;
            for (Route r : routes) {
                if (r.matches(call)) {
                    route = r;
                    break;
                }
            }
            answer = route == null ? Answer.json(404, Map.of("code", 404, "message", "no endpoint " + call.path))
                    : route.handler.handle(call);
        } catch (Exception e) {
            answer = Answer.json(500, Map.of("code", 500, "message", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** The classes of this package named "*Endpoints", found beside this class. */
    private static List<Endpoints> findEndpoints() {
        List<Endpoints> found = new ArrayList<>();
        try {
            File[] files = new File(GameServerStandIn.class.getResource("GameServerStandIn.class").toURI())
                    .getParentFile().listFiles();
            if (files == null) return found;
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith("Endpoints.class") || name.contains("$")) continue;
                Class<?> type = Class.forName(GameServerStandIn.class.getPackage().getName() + "."
                        + name.substring(0, name.length() - ".class".length()));
                if (Endpoints.class.isAssignableFrom(type)) {
                    found.add((Endpoints) type.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("endpoint families", e);
        }
        return found;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String[] pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        boolean matches(Call call) {
            if (method != null && !method.equalsIgnoreCase(call.method)) return false;
            String[] parts = call.path.split("/");
            if (parts.length != pattern.length) return false;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    vars.put(p.substring(1, p.length() - 1), Call.decode(parts[i]));
                } else if (!p.equals(parts[i])) {
                    return false;
                }
            }
            call.pathVariables.putAll(vars);
            return true;
        }
    }
}
