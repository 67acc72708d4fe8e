/*
 * Stand-in for the booking API server, which can't be had here. It serves the app's calls under
 * /api/v2/{es|en}/ and the direct URLs (OAuth, images, QR codes, payment page) at the root, on the
 * JDK's HTTP server, and computes every answer from stubs/api/data.json and what the app sent.
 * Tests start it with start(0); alone it runs with: java apistub.ApiServer [port] (default 8089).
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern API_PATH = Pattern.compile("/api/v2/(es|en)/(.+)");

    interface Handler {
        /** Returns a JsonElement (200), a Resp, or null (204). */
        Object handle(Req r);
    }

    /** An error answer; the app reads "error" and "message" from its body. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8", cookie;
        byte[] body;

        static Resp json(int status, JsonElement json) {
            Resp r = new Resp();
            r.status = status;
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp of(String type, byte[] body) {
            Resp r = new Resp();
            r.type = type;
            r.body = body;
            return r;
        }

        static Resp html(String title, String text) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + text + "</p></body></html>";
            return of("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request: the path below the API prefix (or the whole path for direct URLs) and its parameters. */
    static final class Req {
        final String method, path;
        /** The operator id a white-label app asks results to be limited to (X-Filter-With-BO), or null. */
        final String operatorFilter;
        String[] args;
        final Map<String, List<String>> query, form;
        final List<String> sessionCookies = new ArrayList<>();

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = path;
            operatorFilter = ex.getRequestHeaders().getFirst("X-Filter-With-BO");
            query = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            form = type != null && type.contains("x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(Store.SESSION_COOKIE)) sessionCookies.add(kv[1]);
                }
            }
        }

        /** Form names come raw (e.g. booking[tickets][]) and values URL-encoded; a repeated name keeps every value. */
        private static Map<String, List<String>> parse(String s) {
            Map<String, List<String>> map = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return map;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                map.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return map;
        }

        String query(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        /** A form value, else a query value; trimmed, null when absent. */
        String param(String name) {
            List<String> v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null ? null : v.get(0).trim();
        }

        List<String> params(String name) {
            List<String> v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null ? Collections.emptyList() : v;
        }

        /** A value that must be given, else a validation error naming the field. */
        String need(String name) {
            String v = param(name);
            if (v == null || v.isEmpty()) throw invalid(name + " can't be blank.");
            return v;
        }
    }

    static ApiError invalid(String message) {
        return new ApiError(422, "validation_failed", message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "resource_not_found", message);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }

        /** Segments match literally, or around a '*' whose text becomes an argument. */
        String[] match(String method, String path) {
            String[] parts = path.split("/", -1);
            if (!this.method.equals(method) || parts.length != segments.length) return null;
            List<String> args = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                String seg = segments[i], part = parts[i];
                int star = seg.indexOf('*');
                if (star < 0) {
                    if (!seg.equals(part)) return null;
                    continue;
                }
                String pre = seg.substring(0, star), suf = seg.substring(star + 1);
                if (part.length() <= pre.length() + suf.length() || !part.startsWith(pre) || !part.endsWith(suf)) return null;
                args.add(part.substring(pre.length(), part.length() - suf.length()));
            }
            return args.toArray(new String[0]);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(loadData(), "http://localhost:" + server.getAddress().getPort());
        new Accounts(this, store);
        new Trips(this, store);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in on the port (0: any free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return store.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Booking API stand-in at " + server.getBaseUrl());
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** stubs/api/data.json below the working directory or one of its parents, or the file named by -Dapistub.data. */
    private static JsonObject loadData() throws IOException {
        String named = System.getProperty("apistub.data");
        File file = named != null ? new File(named) : null;
        for (File dir = new File("").getAbsoluteFile(); file == null && dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/api/data.json");
            if (candidate.isFile()) file = candidate;
        }
        if (file == null) throw new IOException("stubs/api/data.json not found");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void serve(HttpExchange ex) {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (ApiError e) {
            resp = Resp.json(e.status, Store.obj("error", e.error, "message", e.getMessage()));
        } catch (RuntimeException | IOException e) {
            resp = Resp.json(500, Store.obj("error", "internal_error", "message", String.valueOf(e)));
        }
        if (System.getProperty("apistub.log") != null) System.out.println("apistub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            // The app asks for "Connection: close"; saying so keeps the JDK's HTTP client (the
            // app's under Robolectric) from reusing a connection this server closes.
            ex.getResponseHeaders().set("Connection", "close");
            if (resp.cookie != null) ex.getResponseHeaders().add("Set-Cookie", resp.cookie);
            if (resp.body == null) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                ex.sendResponseHeaders(resp.status, resp.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(resp.body);
                }
            }
        } catch (IOException ignored) {
            // the app went away
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = API_PATH.matcher(path);
        Req r = new Req(ex, m.matches() ? m.group(2) : path);
        for (Route route : routes) {
            String[] args = route.match(r.method, r.path);
            if (args == null) continue;
            r.args = args;
            Object result;
            synchronized (store) {
                result = route.handler.handle(r);
            }
            if (result instanceof Resp) return (Resp) result;
            if (result == null) {
                Resp none = new Resp();
                none.status = 204;
                return none;
            }
            return Resp.json(200, (JsonElement) result);
        }
        throw notFound("No resource at " + r.method + " " + path);
    }
}
