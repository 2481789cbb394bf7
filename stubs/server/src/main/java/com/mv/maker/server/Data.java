// Stand-in server (see StandInServer): the data files it answers from.
package com.mv.maker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The files of `data/`, read from the class path (`standin-data/`): the JSON files once, at start,
 * and the files under `files/` on each download.
 */
final class Data {

    private static final String ROOT = "standin-data/";

    final JsonArray categories = json("categories.json").getAsJsonArray();
    final JsonArray templates = json("templates.json").getAsJsonArray();
    final JsonArray banners = json("banners.json").getAsJsonArray();
    final JsonArray hotWords = json("hot_words.json").getAsJsonArray();
    final JsonObject links = json("links.json").getAsJsonObject();
    final JsonObject upgrade = json("upgrade.json").getAsJsonObject();
    final JsonObject abTest = json("abtest.json").getAsJsonObject();
    final JsonObject config = json("config.json").getAsJsonObject();
    final JsonObject launch = json("launch.json").getAsJsonObject();
    final JsonObject venusModels = json("venus_models.json").getAsJsonObject();
    final JsonObject goods = json("goods.json").getAsJsonObject();
    final JsonArray users = json("users.json").getAsJsonArray();
    final JsonArray moments = json("moments.json").getAsJsonArray();
    final JsonObject notifications = json("notifications.json").getAsJsonObject();
    final JsonArray gallery = json("gallery.json").getAsJsonArray();
    final JsonObject music = json("music.json").getAsJsonObject();
    final JsonObject davinci = json("davinci.json").getAsJsonObject();
    final JsonObject effects = json("effects.json").getAsJsonObject();
    final JsonObject bgVideos = json("bg_videos.json").getAsJsonObject();

    private static JsonElement json(String name) {
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream(ROOT + name)) {
            if (in == null) {
                throw new IllegalStateException("stand-in data file missing: " + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes of `files/<path>`, or null when there is no such file. */
    byte[] file(String path) {
        if (path.isEmpty() || path.contains("..") || path.endsWith("/")) {
            return null;
        }
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream(ROOT + "files/" + path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A data file's path under `files/` as a URL of this server; absolute URLs and no path stay as they are. */
    static String fileUrl(String base, String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return base + "/files/" + path;
    }
}
