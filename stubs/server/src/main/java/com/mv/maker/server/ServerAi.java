// Stand-in server (see StandInServer): the server AI that styles the editor's inputs (the app's
// VeServerAPIService and VeServerImageService). The AI is not rebuilt: a job's result is its input.
package com.mv.maker.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * `POST /ai/upload?name=<file name>` keeps the body and answers its URL (`GET /ai/files/<id>/<name>`
 * serves it back); `POST /ai/make` takes a JSON job `{"type", "params": [{"name", "type", "value"}]}`
 * and answers its token; `GET /ai/query?token=` answers the job as done, one result per input
 * parameter under its name: a text's value, or the uploaded file's URL (the styled picture is the
 * uploaded one). Answers are `{"code", "message", "data"}`, code 0 on success; a job that names a
 * file this server does not hold, or an unknown token, fails (-1). Each job is listed in the reports
 * (`api` "ai/make").
 */
final class ServerAi {

    static final String PREFIX = "/ai/";
    private static final int FAILED = -1;

    private final List<Map<String, Object>> reports;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> jobs = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    ServerAi(List<Map<String, Object>> reports) {
        this.reports = reports;
    }

    StandInServer.Reply answer(StandInServer.Request request) {
        String route = request.path.substring(PREFIX.length());
        if (route.equals("upload") && request.method.equals("POST")) {
            return upload(request);
        } else if (route.equals("make") && request.method.equals("POST")) {
            return make(request);
        } else if (route.equals("query")) {
            return query(request.param("token"));
        } else if (route.startsWith("files/") && request.method.equals("GET")) {
            byte[] file = files.get(route.substring("files/".length()));
            return file == null ? StandInServer.Reply.NOT_FOUND : new StandInServer.Reply(200, "application/octet-stream", file);
        }
        return StandInServer.Reply.NOT_FOUND;
    }

    private StandInServer.Reply upload(StandInServer.Request request) {
        String name = request.param("name");
        if (name == null || name.isEmpty() || name.contains("/") || request.body.length == 0) {
            return failed("a named, non-empty file only");
        }
        String path = nextId.incrementAndGet() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8);
        files.put(path, request.body);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", request.base + PREFIX + "files/" + path);
        return ok(data);
    }

    private StandInServer.Reply make(StandInServer.Request request) {
        JsonObject job;
        try {
            job = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return failed("a JSON job only");
        }
        String type = string(job, "type");
        JsonElement params = job.get("params");
        if (type.isEmpty() || params == null || !params.isJsonArray() || params.getAsJsonArray().size() == 0) {
            return failed("a job needs its type and params");
        }
        String prefix = request.base + PREFIX + "files/";
        for (JsonElement e : params.getAsJsonArray()) {
            JsonObject param = e.getAsJsonObject();
            if ("file".equalsIgnoreCase(string(param, "type"))) {
                String url = string(param, "value");
                if (!url.startsWith(prefix) || !files.containsKey(url.substring(prefix.length()))) {
                    return failed("file not uploaded: " + url);
                }
            }
        }
        String token = "job" + nextId.incrementAndGet();
        jobs.put(token, job);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("api", "ai/make");
        report.put("type", type);
        report.put("token", token);
        reports.add(report);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return ok(data);
    }

    private StandInServer.Reply query(String token) {
        JsonObject job = token == null ? null : jobs.get(token);
        if (job == null) {
            return failed("unknown token " + token);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement e : job.getAsJsonArray("params")) {
            JsonObject param = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", string(param, "name"));
            item.put("code", 0);
            item.put("value", string(param, "value"));
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("message", "success");
        body.put("ready", true);
        body.put("retryAfter", 0);
        body.put("result", Map.of("data", Map.of("params", items)));
        return StandInServer.Reply.json(body);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static StandInServer.Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("message", "success");
        body.put("data", data);
        return StandInServer.Reply.json(body);
    }

    private static StandInServer.Reply failed(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", FAILED);
        body.put("message", message);
        return StandInServer.Reply.json(body);
    }
}
