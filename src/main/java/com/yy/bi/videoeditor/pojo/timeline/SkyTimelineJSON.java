package com.yy.bi.videoeditor.pojo.timeline;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A timeline a template ships ready-made (timeline0.sky), kept as its JSON text for the renderer.
 */
public class SkyTimelineJSON {

    public String skyTimelineJSON;

    public static SkyTimelineJSON fromFilePath(String path) throws IOException {
        SkyTimelineJSON json = new SkyTimelineJSON();
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            json.skyTimelineJSON = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        return json;
    }
}
