// Stand-in for the app's own servers: the PHP API (REST, JSON) and the WUP API (JCE structs over HTTP
// POST), their report hosts, the config server of tv.athena.config, and the files (thumbnails,
// template zips, pages) their answers point at. The app reaches it through the system property
// app.server.url, which com.yy.mobile.http.HostInterceptor applies to every host.
package com.mv.maker.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server for every host of the app: `/index.php?r=...` is the PHP API, a POST to `/` the
 * WUP API, `/commom/apiCustom.php` the image editor's service (see Davinci), `GET /location` the
 * location server, `/config/v1/getConfig` the config server, `/upload/storage/...` Cloud Storage's
 * uploads (see Storage), `/ai/...` the server AI of the editor's inputs (see ServerAi), `/files/...`
 * the files of `data/files`, and `GET /reports` lists the reports
 * posted so far. Anything else is 404. The answers come from the data files of `data/` (packed under
 * `standin-data/` in the jar) and from each request.
 */
public final class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Data data = new Data();
    private final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    private final Php php = new Php(data, reports);
    private final Wup wup = new Wup(data, reports);
    private final Storage storage = new Storage(reports);
    private final Davinci davinci = new Davinci(data);
    private final Feed feed = new Feed();
    private final ServerAi serverAi = new ServerAi(reports);

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on [port], 0 for any free port. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The base URL to give `app.server.url`. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** upgrade.json as the server answers it; a change shows in the next answer. */
    public JsonObject upgrade() {
        return data.upgrade;
    }

    /** The reports posted so far (WUP report functions, PHP posts and uploads), oldest first. */
    public List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Request request = new Request(exchange);
            Reply reply;
            if (request.path.equals("/index.php")) {
                reply = php.answer(request);
            } else if (request.path.equals(Davinci.PATH)) {
                reply = davinci.answer(request);
            } else if (request.path.equals("/location") && request.method.equals("GET")) {
                reply = php.location();
            } else if (request.path.equals("/config/v1/getConfig")) {
                reply = php.config(request);
            } else if (request.path.equals("/") && request.method.equals("POST")) {
                reply = wup.answer(request.body, request.base);
            } else if (request.path.startsWith(Storage.PREFIX) && request.method.equals("POST")) {
                reply = storage.answer(request);
            } else if (request.path.startsWith(ServerAi.PREFIX)) {
                reply = serverAi.answer(request);
            } else if (request.path.startsWith("/files/") && request.method.equals("GET")) {
                byte[] file = data.file(request.path.substring("/files/".length()));
                reply = file == null ? Reply.NOT_FOUND : new Reply(200, contentType(request.path), file);
            } else if (request.path.startsWith(Feed.PREFIX) && request.method.equals("GET")) {
                reply = feed.answer(request);
            } else if (request.path.equals("/reports") && request.method.equals("GET")) {
                reply = Reply.json(reports);
            } else {
                reply = Reply.NOT_FOUND;
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** Usage: StandInServer PORT (0 for any free port). Stops on Ctrl-C. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server at " + server.url() + " (run the app with -Dapp.server.url=" + server.url() + ")");
    }

    /** What the handlers read of a request: the query and form fields merged in [params]. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        /** This server's own base URL as the client addressed it (its Host header). */
        final String base;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            body = exchange.getRequestBody().readAllBytes();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort());
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int missing) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return missing;
            }
        }
    }

    static final class Reply {
        static final Reply NOT_FOUND = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));

        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
