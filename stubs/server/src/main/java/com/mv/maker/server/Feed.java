package com.mv.maker.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The promoted video channel's feed (the app's videofeed API): `feed?id=` one video, `feedlist?topid=&nextid=`
 * page nextid (0 first) of the channel's list that starts at video topid. The list has PAGES pages of PAGE
 * videos, topid, topid+1, ...; each answer names the next page, -1 after the last. A video's size, counts
 * and cover (one of the thumbnails of `files/thumbs`) follow from its id; its file is a URL of this server.
 */
final class Feed {

    static final String PREFIX = "/agw/zcomm/referralfeed/v1/";
    static final int PAGE = 3;
    static final int PAGES = 3;

    StandInServer.Reply answer(StandInServer.Request request) {
        String name = request.path.substring(PREFIX.length());
        long id = longParam(request, name.equals("feed") ? "id" : "topid");
        if (name.equals("feed") && id > 0) {
            return result(1, "ok", video(id, request.base));
        }
        int page = request.intParam("nextid", -1);
        if (name.equals("feedlist") && id > 0 && page >= 0 && page < PAGES) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < PAGE; i++) {
                list.add(video(id + (long) page * PAGE + i, request.base));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("nextid", page + 1 < PAGES ? page + 1 : -1);
            return result(1, "ok", data);
        }
        return name.equals("feed") || name.equals("feedlist") ? result(-1, "no such video or page", null) : StandInServer.Reply.NOT_FOUND;
    }

    private static long longParam(StandInServer.Request request, String name) {
        try {
            return Long.parseLong(request.param(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> video(long id, String base) {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", id);
        video.put("coverUrl", Data.fileUrl(base, String.format("thumbs/mv%d.png", 1001 + id % 12)));
        video.put("videoUrl", base + PREFIX + "video/" + id + ".mp4");
        video.put("width", 720);
        video.put("height", 1280);
        video.put("favorNum", id * 37 % 5000);
        video.put("cmtNum", id * 13 % 700);
        video.put("shareNum", id * 7 % 300);
        video.put("downNum", id * 3 % 200);
        return video;
    }

    private static StandInServer.Reply result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return StandInServer.Reply.json(result);
    }
}
