// Stand-in server (see StandInServer): the image editor's service, `/commom/apiCustom.php?funcName=...`.
package com.mv.maker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the image editor's (davinci's) service from `davinci.json`, in the PHP API's form: the
 * categories of backgrounds, stickers and texts (getCustomCate), and a category's backgrounds
 * (getCustomPicByType) or stickers (getStickerByType) a page at a time, by `type` (the category's id),
 * `page` (from 1) and `num`; their pictures are files under `files/davinci/` of this server. An unknown
 * category, a page below 1 or an unknown function fails.
 */
final class Davinci {

    static final String PATH = "/commom/apiCustom.php";

    private final JsonObject data;

    Davinci(Data data) {
        this.data = data.davinci;
    }

    StandInServer.Reply answer(StandInServer.Request request) {
        String function = request.param("funcName");
        if ("getCustomCate".equals(function)) {
            Map<String, Object> categories = new LinkedHashMap<>();
            for (String kind : new String[]{"bgCategory", "stickerCategory", "textCategory"}) {
                categories.put(kind, data.get(kind));
            }
            return Php.ok(categories);
        }
        if ("getCustomPicByType".equals(function)) {
            return page(data.getAsJsonObject("backgrounds"), request, "bgUrl", "maskUrl", "coverUrl");
        }
        if ("getStickerByType".equals(function)) {
            return page(data.getAsJsonObject("stickers"), request, "url");
        }
        return Php.failed("unknown funcName " + function);
    }

    /** One page of the items of the category `type`, their file fields as URLs of this server. */
    private static StandInServer.Reply page(JsonObject byCategory, StandInServer.Request request, String... fileFields) {
        JsonElement items = byCategory.get(String.valueOf(request.param("type")));
        int page = request.intParam("page", 1);
        int num = Math.max(1, request.intParam("num", 20));
        if (items == null || page < 1) {
            return Php.failed("no category " + request.param("type") + " or page " + page);
        }
        JsonArray all = items.getAsJsonArray();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            JsonObject item = all.get(i).getAsJsonObject().deepCopy();
            for (String field : fileFields) {
                if (item.has(field)) {
                    item.addProperty(field, Data.fileUrl(request.base, item.get(field).getAsString()));
                }
            }
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        result.put("totalCount", all.size());
        result.put("totalPageCount", (all.size() + num - 1) / num);
        return Php.ok(result);
    }
}
