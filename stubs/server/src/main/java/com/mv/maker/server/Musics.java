// Stand-in server (see StandInServer): the WUP functions of the music store.
package com.mv.maker.server;

import com.bi.musicstore.music.ZCOMM.Music;
import com.bi.musicstore.music.ZCOMM.MusicListReq;
import com.bi.musicstore.music.ZCOMM.MusicListRsp;
import com.bi.musicstore.music.ZCOMM.MusicMenu;
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp;
import com.bi.musicstore.music.ZCOMM.SearchMusicReq;
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The store's music from music.json: its categories, each category's music page by page (category 0
 * is the featured list), and the music whose name or singer holds a keyword. A page starts at the
 * request's next id, the index of its first music in the category (0 for the first page); the
 * answer's next id is where the next page starts, -1 when the category ends there. Files and covers
 * are URLs of this server.
 */
final class Musics {

    private final Data data;

    Musics(Data data) {
        this.data = data;
    }

    MusicMenuRsp menu() {
        MusicMenuRsp rsp = new MusicMenuRsp();
        rsp.vMenu = new ArrayList<>();
        for (JsonElement e : data.music.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            MusicMenu menu = new MusicMenu();
            menu.iType = category.get("id").getAsInt();
            menu.sName = category.get("name").getAsString();
            menu.sIcon = category.get("icon").getAsString();
            rsp.vMenu.add(menu);
        }
        return rsp;
    }

    MusicListRsp list(MusicListReq req, String base) {
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonElement e : data.music.getAsJsonArray("music")) {
            for (JsonElement category : e.getAsJsonObject().getAsJsonArray("categories")) {
                if (category.getAsInt() == req.iType) {
                    inCategory.add(e.getAsJsonObject());
                }
            }
        }
        int from = (int) Math.max(0, Math.min(req.lNextId, inCategory.size()));
        int to = Math.min(inCategory.size(), from + data.music.get("page_size").getAsInt());
        MusicListRsp rsp = new MusicListRsp();
        rsp.vMusic = new ArrayList<>();
        for (JsonObject music : inCategory.subList(from, to)) {
            rsp.vMusic.add(music(music, base));
        }
        rsp.lNextId = to < inCategory.size() ? to : -1;
        return rsp;
    }

    /** Every music whose name or singer holds the keyword, in any letter case; none for a blank keyword. */
    SearchMusicRsp search(SearchMusicReq req, String base) {
        String keyword = req.sKeyword == null ? "" : req.sKeyword.trim().toLowerCase(Locale.ROOT);
        SearchMusicRsp rsp = new SearchMusicRsp();
        rsp.vMusic = new ArrayList<>();
        for (JsonElement e : data.music.getAsJsonArray("music")) {
            JsonObject music = e.getAsJsonObject();
            String text = (music.get("name").getAsString() + "\n" + music.get("singer").getAsString()).toLowerCase(Locale.ROOT);
            if (!keyword.isEmpty() && text.contains(keyword)) {
                rsp.vMusic.add(music(music, base));
            }
        }
        return rsp;
    }

    private Music music(JsonObject item, String base) {
        Music music = new Music();
        music.lId = item.get("id").getAsLong();
        music.sName = item.get("name").getAsString();
        music.sSinger = item.get("singer").getAsString();
        music.iDuration = item.get("duration").getAsInt();
        String file = item.get("file").getAsString();
        music.sMusicUrl = Data.fileUrl(base, file);
        byte[] bytes = data.file(file);
        music.iSize = bytes == null ? 0 : bytes.length;
        music.sPicUrl = Data.fileUrl(base, item.get("cover").getAsString());
        if (item.has("lyric")) {
            music.sLyricUrl = Data.fileUrl(base, item.get("lyric").getAsString());
        }
        return music;
    }
}
