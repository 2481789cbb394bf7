// Stand-in server (see StandInServer): Cloud Storage's resumable upload, which the app's
// FileUploadService uses for feedback logs and images.
package com.mv.maker.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * `POST /upload/storage/v1/b/<bucket>/o?uploadType=resumable&name=<object>` opens a session and
 * answers its URL in `Location`; a POST to that URL (its `upload_id`) stores the body as the object
 * and answers the object's metadata. Each stored object is listed in the reports (`api` "upload").
 */
final class Storage {

    static final String PREFIX = "/upload/storage/v1/b/";

    private final List<Map<String, Object>> reports;
    /** The open sessions: upload_id to "bucket/object". */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    Storage(List<Map<String, Object>> reports) {
        this.reports = reports;
    }

    StandInServer.Reply answer(StandInServer.Request request) {
        String bucket = request.path.substring(PREFIX.length()).split("/")[0];
        String uploadId = request.param("upload_id");
        if (uploadId == null) {
            return open(request, bucket);
        }
        String object = sessions.remove(uploadId);
        return object == null ? StandInServer.Reply.NOT_FOUND : store(object, request.body);
    }

    private StandInServer.Reply open(StandInServer.Request request, String bucket) {
        String name = request.param("name");
        if (name == null || name.isEmpty() || !"resumable".equals(request.param("uploadType"))) {
            return new StandInServer.Reply(400, "text/plain", "resumable upload of a named object only".getBytes(StandardCharsets.UTF_8));
        }
        String id = String.valueOf(nextId.incrementAndGet());
        sessions.put(id, bucket + "/" + name);
        StandInServer.Reply reply = new StandInServer.Reply(200, "text/plain", new byte[0]);
        reply.headers.put("Location", request.base + PREFIX + bucket + "/o?uploadType=resumable&name="
            + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&upload_id=" + id);
        return reply;
    }

    private StandInServer.Reply store(String object, byte[] body) {
        int slash = object.indexOf('/');
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("bucket", object.substring(0, slash));
        metadata.put("name", object.substring(slash + 1));
        metadata.put("size", String.valueOf(body.length));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("api", "upload");
        report.putAll(metadata);
        reports.add(report);
        return StandInServer.Reply.json(metadata);
    }
}
