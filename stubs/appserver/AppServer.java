// Stand-in for the app server: a small HTTP server (JDK HttpServer + Gson) keeping its state in memory.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    public interface Route {
        Object handle(HttpExchange exchange, String body) throws IOException;
    }

    /** Answers the request with this status and message instead of a body. */
    public static class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final Gson gson = new Gson();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Files served under /files/NAME (an update APK, offer downloads, share images). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile AppVersion appVersion = new AppVersion();
    /** Device records by advertising id, attestation nonces issued and not yet used, signed-out push tokens. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final Map<String, String> nonces = new ConcurrentHashMap<>();
    public final Set<String> pushTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountRoutes.register(this);
        QuizRoutes.register(this);
        DeviceRoutes.register(this);
        OfferRoutes.register(this);
        route("/files/", (exchange, body) -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file == null) {
                throw new Refused(404, "no such file");
            }
            return file;
        });
        http.start();
    }

    /** Starts on the given port, 0 for a free one. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080));
        System.out.println("app server at " + server.baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        http.createContext(path, exchange -> {
            int status = 200;
            byte[] out;
            try {
                Object answer = route.handle(exchange, read(exchange.getRequestBody()));
                out = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } catch (Refused e) {
                status = e.status;
                out = e.getMessage().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** The user named by the X-Account-Id header, on today's counts; an unknown or missing one is refused. */
    public User userOf(HttpExchange exchange) {
        String id = exchange.getRequestHeaders().getFirst("X-Account-Id");
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new Refused(401, "unknown user");
        }
        return user.today();
    }

    public JsonObject json(String body) {
        return body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
    }

    /** Fields of a form-encoded body. */
    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static Map<String, Object> ok(String msg) {
        Map<String, Object> response = new HashMap<>();
        response.put("code", 0);
        response.put("msg", msg);
        return response;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
