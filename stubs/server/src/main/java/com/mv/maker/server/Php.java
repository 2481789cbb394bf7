// Stand-in server (see StandInServer): the PHP API, `/index.php?r=<route>`, and the config server.
package com.mv.maker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Answers as the app's PHP server does: `{"code": 1, "msg": "success", "data": ...}`, a negative
 * code on failure. A template of `templates.json` goes out as the app's MaterialItem: its own
 * fields less the server's (`category`, `sub_category`, `channels`, `pro_edit`), with `bi_img` pointing at
 * `files/thumbs/<bi_id>.png` and `bi_url` and `video_source` at `files/zips/<bi_id>.zip` of this server.
 */
final class Php {

    private static final int OK = 1;
    private static final int FAILED = -1;
    /** getTopAdMaterials answers the top four of a channel. */
    private static final int TOP_AD_COUNT = 4;

    private final Data data;
    private final List<Map<String, Object>> reports;
    /** The backgrounds users posted (umake/logUserBgVideo), their id by their video's md5. */
    private final Map<String, Long> userBgVideos = new LinkedHashMap<>();
    /** The ids of the moments the template maker's posts made. */
    private long madeEffects;

    Php(Data data, List<Map<String, Object>> reports) {
        this.data = data;
        this.reports = reports;
    }

    StandInServer.Reply answer(StandInServer.Request request) {
        String route = request.param("r");
        if (route == null) {
            return StandInServer.Reply.NOT_FOUND;
        }
        switch (route.toLowerCase(Locale.ROOT)) {
            case "vfly/getbannercate": return ok(bannerCate(request.base));
            case "vfly/getsearchhotwords": return ok(data.hotWords);
            case "vfly/gettopadmaterials": return ok(topAdMaterials(request));
            case "vfly/materiallist": return ok(materialList(request));
            case "vfly/searchmaterial": return ok(searchMaterial(request));
            case "vfly/ckabinfo": return ok(data.abTest);
            case "vfly/getlink": return link(request);
            case "vfly/forceupgrade": return ok(upgrade());
            case "vfly/getmaterialbyid": return ok(materialsById(request));
            case "vfly/getvenusmodellist": return venusModelList(request);
            case "vfly/getsubgoods": return ok(goods("sub", request.base));
            case "vfly/getmaterialsubgoods": return materialSubGoods(request);
            case "vfly/getgallerycate": return ok(galleryCate());
            case "vfly/getgallerylist": return galleryList(request);
            case "vfly/getrecommendmaterial": return ok(items(recommended(request.param("id")), request.base));
            case "vfly/recommendmaterialwithpage": return ok(recommendedPage(request));
            case "vfly/geteffectcategory": return ok(effectCategories(request.base));
            case "vfly/geteffectlistbycategory": return effectList(request);
            case "vfly/getfontbynames": return ok(fontsByNames(request));
            case "vfly/getconfbyumakeid": return confByUmakeId(request);
            case "vfly/getconfbyskymediaumakeid": return confBySkyMediaUmakeId(request);
            case "umake/getbgvideocate": return ok(bgVideoCate());
            case "umake/getbgvideolistbycate": return bgVideoList(request);
            case "umake/logusermakeeffect": return request.param("bg_vid") == null ? proEditPost(route, request) : makeEffectLog(route, request);
            case "umake/loguserbgvideo": return bgVideoLog(route, request);
            case "index/commonlog": return commonLog(route, request);
            case "index/feedback":
            case "vfly/reportsourcedownload":
            case "vfly/reportmaterialmakedetail":
            case "vfly/reportmakemateriallog":
            case "vfly/reportsharemateriallog":
                return report(route, request);
            default: return StandInServer.Reply.NOT_FOUND;
        }
    }

    /**
     * The config of tv.athena.config: every key and value of the business the form's `bssCode`
     * names (its `bssMode` is "all"), at the business's version; code 0 is success here.
     */
    StandInServer.Reply config(StandInServer.Request request) {
        String bssCode = request.param("bssCode");
        JsonElement bss = bssCode == null ? null : data.config.get(bssCode);
        Map<String, Object> body = new LinkedHashMap<>();
        if (bss == null) {
            body.put("code", FAILED);
            body.put("message", "unknown bssCode " + bssCode);
            return StandInServer.Reply.json(body);
        }
        body.put("code", 0);
        body.put("message", "success");
        body.put("bssCode", bssCode);
        body.put("bssVersion", bss.getAsJsonObject().get("version"));
        body.put("data", bss.getAsJsonObject().get("configs"));
        return StandInServer.Reply.json(body);
    }

    /**
     * The location server: where it places the caller, as LocationRsp. A caller here has no place
     * of its own (it is on this machine), so it is placed in launch.json's country.
     */
    StandInServer.Reply location() {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("countryName", data.launch.get("country").getAsString());
        return ok(location);
    }

    private Map<String, Object> bannerCate(String base) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.banners) {
            JsonObject banner = e.getAsJsonObject().deepCopy();
            banner.addProperty("img", Data.fileUrl(base, banner.get("img").getAsString()));
            banners.add(banner);
        }
        JsonArray categories = new JsonArray();
        for (JsonElement e : data.categories) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.addProperty("icon", Data.fileUrl(base, category.get("icon").getAsString()));
            categories.add(category);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("banner", banners);
        result.put("category", categories);
        return result;
    }

    /** The templates promoted to users who came through the `channel`, the most made first. */
    private List<JsonObject> topAdMaterials(StandInServer.Request request) {
        String channel = request.param("channel");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject t : templates()) {
            JsonElement channels = t.get("channels");
            if (channel != null && channels != null) {
                for (JsonElement c : channels.getAsJsonArray()) {
                    if (c.getAsString().equalsIgnoreCase(channel)) {
                        matches.add(t);
                        break;
                    }
                }
            }
        }
        matches.sort(Comparator.comparingLong((JsonObject t) -> t.get("hot").getAsLong()).reversed());
        return items(matches.subList(0, Math.min(TOP_AD_COUNT, matches.size())), request.base);
    }

    /** The templates of `ids` (bi_ids or ids, comma-separated), in that order; unknown ids are left out. */
    private List<JsonObject> materialsById(StandInServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        String ids = request.param("ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject t = template(id.trim());
            if (t != null) {
                found.add(item(t, request.base));
            }
        }
        return found;
    }

    /** The other templates, those of the material's category first, each part the most made first. */
    private List<JsonObject> recommended(String id) {
        JsonObject material = id == null ? null : template(id);
        List<JsonObject> others = new ArrayList<>();
        if (material != null) {
            for (JsonObject t : templates()) {
                if (t != material) {
                    others.add(t);
                }
            }
            String category = string(material, "category");
            others.sort(Comparator.comparing((JsonObject t) -> !string(t, "category").equals(category))
                .thenComparing(Comparator.comparingLong((JsonObject t) -> t.get("hot").getAsLong()).reversed()));
        }
        return others;
    }

    /** Page `page` of the recommendations, as `{"list": [...]}`. */
    private Map<String, Object> recommendedPage(StandInServer.Request request) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", page(recommended(request.param("id")), request).get("list"));
        return result;
    }

    /** A page of the templates of category `type` and sub-category `small_type` (all when empty). */
    private Map<String, Object> materialList(StandInServer.Request request) {
        String type = request.param("type");
        String smallType = request.param("small_type");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject t : templates()) {
            if (isEmpty(type) || type.equals(string(t, "category"))) {
                if (isEmpty(smallType) || smallType.equals(string(t, "sub_category"))) {
                    matches.add(t);
                }
            }
        }
        return page(matches, request);
    }

    /** A page of the templates whose name holds every word of `keyword`, in any case. */
    private Map<String, Object> searchMaterial(StandInServer.Request request) {
        String keyword = request.param("keyword");
        List<JsonObject> matches = new ArrayList<>();
        if (keyword != null && !keyword.isBlank()) {
            String[] words = keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
            for (JsonObject t : templates()) {
                String name = string(t, "bi_name").toLowerCase(Locale.ROOT);
                if (Arrays.stream(words).allMatch(name::contains)) {
                    matches.add(t);
                }
            }
        }
        return page(matches, request);
    }

    /** Page `page` (from 1) of `num` items; `totalCount` is the number of pages. */
    private Map<String, Object> page(List<JsonObject> matches, StandInServer.Request request) {
        int page = Math.max(1, request.intParam("page", 1));
        int num = Math.max(1, request.intParam("num", 10));
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * num; i < matches.size() && i < page * num; i++) {
            list.add(item(matches.get(i), request.base));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        result.put("page", page);
        result.put("totalCount", (matches.size() + num - 1) / num);
        return result;
    }

    /** The categories of the online gallery (gallery.json), as `[{"type", "name"}]`. */
    private JsonArray galleryCate() {
        return typesAndNames(data.gallery);
    }

    /** The `type` and `name` of each of categories. */
    private static JsonArray typesAndNames(JsonArray all) {
        JsonArray categories = new JsonArray();
        for (JsonElement e : all) {
            JsonObject category = new JsonObject();
            category.add("type", e.getAsJsonObject().get("type"));
            category.add("name", e.getAsJsonObject().get("name"));
            categories.add(category);
        }
        return categories;
    }

    /**
     * Page `page` (from 1) of `num` images of the gallery's category `type`, each `{"id", "thumb",
     * "url"}` with its file as a URL of this server; `totalPageCount` is the number of pages.
     * Failed for a category that does not exist.
     */
    private StandInServer.Reply galleryList(StandInServer.Request request) {
        String type = request.param("type");
        JsonArray images = null;
        for (JsonElement e : data.gallery) {
            if (string(e.getAsJsonObject(), "type").equals(type)) {
                images = e.getAsJsonObject().getAsJsonArray("images");
            }
        }
        if (images == null) {
            return failed("unknown gallery category " + type);
        }
        int page = Math.max(1, request.intParam("page", 1));
        int num = Math.max(1, request.intParam("num", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < images.size() && i < page * num; i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            String url = Data.fileUrl(request.base, image.get("file").getAsString());
            JsonObject item = new JsonObject();
            item.add("id", image.get("id"));
            item.addProperty("thumb", url);
            item.addProperty("url", url);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("page", page);
        result.put("totalPageCount", (images.size() + num - 1) / num);
        result.put("list", list);
        return ok(result);
    }

    /**
     * The Venus models of the SDK version `venus_version`, by model type as in venus_models.json:
     * each with its version, its zip's URL and md5, and the names of the files the zip holds.
     */
    private StandInServer.Reply venusModelList(StandInServer.Request request) {
        String version = request.param("venus_version");
        JsonElement types = version == null ? null : data.venusModels.get(version);
        if (types == null) {
            return failed("no venus models for version " + version);
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> type : types.getAsJsonObject().entrySet()) {
            JsonArray models = new JsonArray();
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                String zip = e.getAsJsonObject().get("zip").getAsString();
                byte[] bytes = data.file(zip);
                JsonObject model = new JsonObject();
                model.addProperty("version", string(e.getAsJsonObject(), "version"));
                model.addProperty("zipUrl", Data.fileUrl(request.base, zip));
                model.addProperty("md5", md5(bytes));
                model.add("fileList", zipEntries(bytes));
                models.add(model);
            }
            result.add(type.getKey(), models);
        }
        return ok(result);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the files in a zip. */
    private static JsonArray zipEntries(byte[] zip) {
        JsonArray names = new JsonArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private StandInServer.Reply link(StandInServer.Request request) {
        String type = request.param("type");
        JsonElement link = type == null ? null : data.links.get(type);
        if (link == null) {
            return failed("unknown link type " + type);
        }
        JsonObject result = link.getAsJsonObject().deepCopy();
        result.addProperty("url", Data.fileUrl(request.base, result.get("url").getAsString()));
        return ok(result);
    }

    /**
     * The goods list `kind` of goods.json (`sub`, `material_lock`): its goods in order, and its
     * pictures, if any, with their paths as URLs of this server.
     */
    private JsonObject goods(String kind, String base) {
        JsonObject goods = data.goods.getAsJsonObject(kind).deepCopy();
        JsonElement pics = goods.get("pics");
        if (pics != null) {
            for (JsonElement pic : pics.getAsJsonArray()) {
                JsonObject p = pic.getAsJsonObject();
                p.addProperty("url", Data.fileUrl(base, p.get("url").getAsString()));
            }
        }
        return goods;
    }

    /** The subscription goods that unlock template `material_id`; failed for a template that does not exist. */
    private StandInServer.Reply materialSubGoods(StandInServer.Request request) {
        String id = request.param("material_id");
        if (id == null || template(id) == null) {
            return failed("unknown material " + id);
        }
        return ok(goods("material_lock", request.base));
    }

    /** The pro editor's effect categories of effects.json, each `icon` a URL of this server. */
    private List<JsonObject> effectCategories(String base) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.effects.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.addProperty("icon", Data.fileUrl(base, string(category, "icon")));
            list.add(category);
        }
        return list;
    }

    /** The template maker's background categories (bg_videos.json), as `[{"type", "name"}]`. */
    private JsonArray bgVideoCate() {
        return typesAndNames(data.bgVideos.getAsJsonArray("categories"));
    }

    /**
     * Page `page` (from 1) of `num` background videos of category `type`, each with its cover
     * (`files/bgvideos/<id>.png`) and video (`files/bgvideos/<id>.mp4`); `totalPage` is the number
     * of pages. An unknown category fails.
     */
    private StandInServer.Reply bgVideoList(StandInServer.Request request) {
        String type = request.param("type");
        JsonArray videos = null;
        for (JsonElement e : data.bgVideos.getAsJsonArray("categories")) {
            if (string(e.getAsJsonObject(), "type").equals(type)) {
                videos = e.getAsJsonObject().getAsJsonArray("videos");
            }
        }
        if (videos == null) {
            return failed("unknown background category " + type);
        }
        int page = Math.max(1, request.intParam("page", 1));
        int num = Math.max(1, request.intParam("num", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < videos.size() && i < page * num; i++) {
            list.add(bgVideo(videos.get(i).getAsJsonObject(), request.base));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        result.put("totalPage", (videos.size() + num - 1) / num);
        return ok(result);
    }

    /** A background video with its cover (`files/bgvideos/<id>.png`) and video (`files/bgvideos/<id>.mp4`). */
    private static JsonObject bgVideo(JsonObject video, String base) {
        JsonObject copy = video.deepCopy();
        String id = copy.get("id").getAsString();
        copy.addProperty("cover", Data.fileUrl(base, "bgvideos/" + id + ".png"));
        copy.addProperty("url", Data.fileUrl(base, "bgvideos/" + id + ".mp4"));
        return copy;
    }

    /**
     * The config of the component template `makeId` for "make the same": a template made on the
     * background video of that id (bg_videos.json), with no effects and one photo slot. Failed for
     * a background that does not exist.
     */
    private StandInServer.Reply confByUmakeId(StandInServer.Request request) {
        String makeId = request.param("makeId");
        for (JsonElement category : data.bgVideos.getAsJsonArray("categories")) {
            for (JsonElement e : category.getAsJsonObject().getAsJsonArray("videos")) {
                if (string(e.getAsJsonObject(), "id").equals(makeId)) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("effId", 0);
                    JsonObject makeInfo = new JsonObject();
                    makeInfo.add("config", new JsonArray());
                    makeInfo.getAsJsonArray("config").add(slot);
                    Map<String, Object> conf = new LinkedHashMap<>();
                    conf.put("bgVideoInfo", bgVideo(e.getAsJsonObject(), request.base));
                    conf.put("effectItems", new JsonObject());
                    conf.put("makeInfo", makeInfo);
                    return ok(conf);
                }
            }
        }
        return failed("unknown make id " + makeId);
    }

    /** The template (MaterialItem) `makeId` names, by bi_id or id; failed for one that does not exist. */
    private StandInServer.Reply confBySkyMediaUmakeId(StandInServer.Request request) {
        String makeId = request.param("makeId");
        JsonObject t = makeId == null ? null : template(makeId);
        return t == null ? failed("unknown make id " + makeId) : ok(item(t, request.base));
    }

    /**
     * Page `page` (from 1) of `num` effects of category `type`, as the app's EffectItem: its cover,
     * its package (`video_source`) and the category's type and `action_type`; failed for a category
     * effects.json lacks.
     */
    private StandInServer.Reply effectList(StandInServer.Request request) {
        String type = request.param("type");
        JsonObject category = null;
        for (JsonElement e : data.effects.getAsJsonArray("categories")) {
            if (string(e.getAsJsonObject(), "type").equals(type)) {
                category = e.getAsJsonObject();
            }
        }
        if (category == null) {
            return failed("unknown effect category " + type);
        }
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : data.effects.getAsJsonArray("effects")) {
            JsonObject effect = e.getAsJsonObject();
            if (type.equals(string(effect, "category"))) {
                matches.add(effect);
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        int num = Math.max(1, request.intParam("num", 10));
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * num; i < matches.size() && i < page * num; i++) {
            JsonObject effect = matches.get(i);
            JsonObject item = new JsonObject();
            item.add("id", effect.get("id"));
            item.add("eff_id", effect.get("eff_id"));
            item.add("name", effect.get("name"));
            item.addProperty("eff_img", Data.fileUrl(request.base, "effects/thumbs/" + effect.get("id") + ".png"));
            item.addProperty("video_source", Data.fileUrl(request.base, "effects/zips/" + effect.get("id") + ".zip"));
            item.add("input_list", effect.has("input_list") ? effect.get("input_list") : new JsonArray());
            item.addProperty("type", type);
            item.addProperty("eff_type", type);
            item.add("action_type", category.get("action_type"));
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        result.put("page", page);
        result.put("totalCount", matches.size());
        result.put("totalPageCount", (matches.size() + num - 1) / num);
        return ok(result);
    }

    /** The fonts of effects.json among the `|`-separated `names`, each with its file's URL. */
    private List<Map<String, String>> fontsByNames(StandInServer.Request request) {
        List<String> names = Arrays.asList(String.valueOf(request.param("names")).split("\\|"));
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : data.effects.getAsJsonArray("fonts")) {
            String name = string(e.getAsJsonObject(), "fontName");
            if (names.contains(name)) {
                Map<String, String> font = new LinkedHashMap<>();
                font.put("fontName", name);
                font.put("fontPath", Data.fileUrl(request.base, string(e.getAsJsonObject(), "file")));
                list.add(font);
            }
        }
        return list;
    }

    /**
     * A material made in the pro editor, posted with the URLs of its uploaded video (`url`), cover
     * and package (`video_source`): recorded as a report; failed without the video, the package or
     * the template's `bi_id`.
     */
    private StandInServer.Reply proEditPost(String route, StandInServer.Request request) {
        for (String key : new String[] {"url", "video_source", "bi_id"}) {
            if (isEmpty(request.param(key))) {
                return failed("missing " + key);
            }
        }
        return report(route, request);
    }

    /**
     * A background a user posted (its uploaded video `url` and `cover`, its `md5`): the id it has
     * from then on, the same for the same md5, the next after bg_videos.json's for a new one; recorded
     * as a report. Failed without the video, the cover or the md5.
     */
    private synchronized StandInServer.Reply bgVideoLog(String route, StandInServer.Request request) {
        for (String key : new String[] {"url", "cover", "md5"}) {
            if (isEmpty(request.param(key))) {
                return failed("missing " + key);
            }
        }
        long id = userBgVideos.computeIfAbsent(request.param("md5"), md5 -> bgVideoIds().stream()
                .mapToLong(Long::longValue).max().orElse(0) + 1 + userBgVideos.size());
        report(route, request);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("bgVideoId", id);
        return ok(result);
    }

    /**
     * A video made in the template maker on background `bg_vid` (one of bg_videos.json or one posted
     * by a user), its uploaded video (`url`) and cover, the effects' `config`: the id of the moment it
     * makes; recorded as a report. Failed without the video or the cover, or for an unknown background.
     */
    private synchronized StandInServer.Reply makeEffectLog(String route, StandInServer.Request request) {
        for (String key : new String[] {"url", "cover"}) {
            if (isEmpty(request.param(key))) {
                return failed("missing " + key);
            }
        }
        long bgVideoId;
        try {
            bgVideoId = Long.parseLong(request.param("bg_vid"));
        } catch (NumberFormatException e) {
            return failed("bad bg_vid " + request.param("bg_vid"));
        }
        if (!bgVideoIds().contains(bgVideoId) && !userBgVideos.containsValue(bgVideoId)) {
            return failed("unknown background " + bgVideoId);
        }
        report(route, request);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", ++madeEffects);
        return ok(result);
    }

    /** The ids of bg_videos.json's backgrounds. */
    private List<Long> bgVideoIds() {
        List<Long> ids = new ArrayList<>();
        for (JsonElement category : data.bgVideos.getAsJsonArray("categories")) {
            for (JsonElement video : category.getAsJsonObject().getAsJsonArray("videos")) {
                ids.add(video.getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }

    /** upgrade.json as it is, with `force_update` 0 when the file has none. */
    private JsonObject upgrade() {
        JsonObject result = data.upgrade.deepCopy();
        if (!result.has("force_update")) {
            result.addProperty("force_update", 0);
        }
        return result;
    }

    private StandInServer.Reply report(String route, StandInServer.Request request) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("api", "php");
        report.put("route", route);
        Map<String, String> params = new LinkedHashMap<>(request.params);
        params.remove("r");
        report.put("params", params);
        reports.add(report);
        return ok(null);
    }

    /**
     * A statistics event of the app (`event`, `timestamp`, `sign`, `property`): recorded as a report
     * when its sign is the MD5 of "route:index/commonLog&call_from:adr&content:" with the event and
     * its timestamp.
     */
    private StandInServer.Reply commonLog(String route, StandInServer.Request request) {
        String content = request.param("event") + request.param("timestamp");
        String sign = md5(("route:index/commonLog&call_from:adr&content:" + content).getBytes(StandardCharsets.UTF_8));
        if (!sign.equals(request.param("sign"))) {
            return failed("bad sign");
        }
        return report(route, request);
    }

    private JsonObject template(String id) {
        for (JsonObject t : templates()) {
            if (id.equals(string(t, "bi_id")) || id.equals(string(t, "id"))) {
                return t;
            }
        }
        return null;
    }

    private static List<JsonObject> items(List<JsonObject> templates, String base) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : templates) {
            items.add(item(t, base));
        }
        return items;
    }

    private List<JsonObject> templates() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.templates) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject item(JsonObject template, String base) {
        JsonObject item = template.deepCopy();
        item.remove("category");
        item.remove("sub_category");
        item.remove("channels");
        item.remove("pro_edit");
        String biId = template.get("bi_id").getAsString();
        item.addProperty("bi_img", Data.fileUrl(base, "thumbs/" + biId + ".png"));
        item.addProperty("bi_url", Data.fileUrl(base, "zips/" + biId + ".zip"));
        // The package the local editor downloads and unzips (the same zip).
        item.addProperty("video_source", Data.fileUrl(base, "zips/" + biId + ".zip"));
        return item;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static StandInServer.Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", OK);
        body.put("msg", "success");
        body.put("data", data);
        return StandInServer.Reply.json(body);
    }

    static StandInServer.Reply failed(String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", FAILED);
        body.put("msg", msg);
        return StandInServer.Reply.json(body);
    }
}
