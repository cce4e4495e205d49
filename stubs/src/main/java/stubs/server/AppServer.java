// Stands in for the app's REST server (written from the app's callers, not from any server code):
// one HTTP port on 127.0.0.1 that answers the paths the Retrofit interfaces post to ("user",
// "fitness", "navigation", "firmware", "premium") under any path prefix, so both of the app's base
// URLs can point here, and serves the files the app downloads directly ("files/..."). Requests
// are parsed the way Retrofit sends them (form fields, JSON bodies, query parameters) and answered
// with JSON from the in-memory State. Replies follow the app's convention: HTTP 200 with
// "status" "150" for success or "151" plus an "error" text; calls whose body is a bare list or
// object get an HTTP error code with that JSON as the error body instead.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final State state = new State();
    private final LechalApi lechal = new LechalApi(state);
    private final FitnessApi fitness = new FitnessApi(state);
    private final NavigationApi navigation = new NavigationApi(state);

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the given port (0 = any free port) and returns it running. */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last mail this server "sent" to the address, or null. */
    public String lastMail(String email) {
        synchronized (state) {
            return state.mails.get(State.normalEmail(email));
        }
    }

    /** Withdraws the firmware images or puts them back; while withdrawn their downloads answer 404. */
    public void setFirmwareImagesServed(boolean served) {
        state.firmwareImagesServed = served;
    }

    /**
     * Does the host's part of a group journey, which this app never starts: the host has joined,
     * each invited user is asked. Returns the journey's id.
     */
    public int startGroupJourney(String hostUserId, String title, String destinationName,
                                 String destinationLocation, String... invitedUserIds) {
        synchronized (state) {
            State.GroupJourney g = new State.GroupJourney();
            g.groupId = state.nextGroupId();
            g.grouptitle = title;
            g.createdBy = state.account(hostUserId).name();
            g.created_at = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
            g.destinationName = destinationName;
            g.destinationLocation = destinationLocation;
            g.members.add(new State.Member(state.account(hostUserId), 2));
            for (String id : invitedUserIds) g.members.add(new State.Member(state.account(id), 1));
            state.groups.put(g.groupId, g);
            return g.groupId;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        stopped.countDown();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        AppServer server = start(port);
        System.out.println("App server listening on " + server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.stopped.await();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        String type = null;
        try {
            Request req = Request.read(ex);
            type = req.get("type");
            int files = path.indexOf("/files/");
            if (files >= 0) {
                reply = "GET".equals(req.method) || "HEAD".equals(req.method)
                        ? serveFile(path.substring(files + "/files/".length()))
                        : Reply.error(405, "Use GET for files");
            } else if (!"POST".equals(req.method)) {
                reply = Reply.error(405, "Use POST");
            } else {
                synchronized (state) {
                    reply = route(lastSegment(path), req);
                }
            }
        } catch (JsonParseException e) {
            reply = Reply.error(400, "Body is not valid JSON: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + path
                + (type != null ? " type=" + type : "") + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(String endpoint, Request req) {
        switch (endpoint) {
            case "user":
                // markChallengeNotificationsAsRead is a FitnessService call that posts to "user".
                if ("117".equals(req.get("type"))) return fitness.markNotificationsRead(req);
                return lechal.user(req);
            case "firmware":
                return lechal.firmware(req, false);
            case "premium":
                return lechal.firmware(req, true);
            case "fitness":
                return fitness.handle(req);
            case "navigation":
                // clearNavigation, groupActivityNotifications and respondToGroupJourney are LechalService
                // calls on "navigation".
                if ("113".equals(req.get("type")) || "114".equals(req.get("type")) || "116".equals(req.get("type"))) {
                    return lechal.navigation(req);
                }
                return navigation.handle(req);
            default:
                return Reply.error(404, "No such endpoint: " + endpoint);
        }
    }

    private Reply serveFile(String name) {
        synchronized (state) {
            State.StoredFile file = state.file(name);
            return file == null ? Reply.error(404, "No such file: " + name) : Reply.bytes(file.bytes, file.contentType);
        }
    }

    private static String lastSegment(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** A request as Retrofit sends it: form fields, top-level JSON fields and query parameters in one map. */
    static final class Request {
        final String method;
        final Map<String, String> fields = new LinkedHashMap<>();
        /** The JSON body, when one was sent (@Body calls); null otherwise. */
        JsonObject json;
        /** Root URL as the client reached this server, used to build download links. */
        final String base;

        private Request(String method, String base) {
            this.method = method;
            this.base = base;
        }

        static Request read(HttpExchange ex) throws IOException {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            Request req = new Request(ex.getRequestMethod().toUpperCase(), "http://" + host + "/");
            parseForm(ex.getRequestURI().getRawQuery(), req.fields);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = contentType == null ? "" : contentType.toLowerCase();
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, req.fields);
            } else if (contentType.contains("json") || body.trim().startsWith("{")) {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) {
                    req.json = element.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) req.fields.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            return req;
        }

        String get(String name) {
            return fields.get(name);
        }

        String get(String name, String fallback) {
            String v = fields.get(name);
            return v == null ? fallback : v;
        }

        boolean has(String name) {
            String v = fields.get(name);
            return v != null && !v.trim().isEmpty();
        }

        long getLong(String name, long fallback) {
            try {
                return has(name) ? (long) Double.parseDouble(fields.get(name).trim()) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        int getInt(String name, int fallback) {
            return (int) getLong(name, fallback);
        }

        private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** An answer: HTTP code, content type and body bytes. */
    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        private Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** 200 with any object (list, model) as JSON. */
        static Reply ok(Object body) {
            return json(200, body);
        }

        /** 200 {"status":"150", k1: v1, ...}. */
        static Reply success(Object... keyValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("status", State.SUCCESS);
            for (int i = 0; i + 1 < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
            return json(200, map);
        }

        /** 200 {"status":"151","error":message}: the failure the app's status checks handle. */
        static Reply fail(String message) {
            return json(200, failure(message));
        }

        /** An HTTP error with the same failure JSON as error body, for calls whose body is a list or model. */
        static Reply error(int code, String message) {
            return json(code, failure(message));
        }

        static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, contentType, body);
        }

        private static Map<String, Object> failure(String message) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("status", State.FAIL);
            map.put("error", message);
            return map;
        }

        private static Reply json(int code, Object body) {
            return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }
}
