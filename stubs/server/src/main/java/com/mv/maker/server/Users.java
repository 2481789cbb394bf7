// Stand-in server (see StandInServer): the WUP functions of users' pages and messages.
package com.mv.maker.server;

import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MaterialInfo;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.Notification;
import com.ai.fly.base.wup.VF.NotificationAmountRsp;
import com.ai.fly.base.wup.VF.NotificationListReq;
import com.ai.fly.base.wup.VF.NotificationListRsp;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.UserProfile;
import com.ai.fly.base.wup.VF.VideoBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Users' public data from users.json and moments.json, and the messages of notifications.json.
 * Lists are paged by id, newest (highest id) first: a request's next id 0 asks for the first page,
 * any other the items below that id; an answer's next id is the last id it holds, or -1 when
 * nothing follows. Nobody signs in here, so the messages are the stand-in's one inbox, the same
 * for every caller.
 */
final class Users {

    static final int NOTIFICATION_PAGE = 5;
    static final int MOMENT_PAGE = 6;

    private final Data data;
    /** The likes given here, by moment id: who gave them (a uid or a guid). */
    private final Map<Long, Set<String>> likes = new HashMap<>();

    Users(Data data) {
        this.data = data;
    }

    /** The profile of user [uid], with its icon as a URL of this server; null for an unknown uid. */
    UserProfile profile(long uid, String base) {
        JsonObject user = user(uid);
        if (user == null) {
            return null;
        }
        UserBase userBase = new UserBase();
        userBase.lUid = uid;
        userBase.sNickname = user.get("nickname").getAsString();
        userBase.sIcon = Data.fileUrl(base, user.get("icon").getAsString());
        UserProfile profile = new UserProfile();
        profile.tBase = userBase;
        return profile;
    }

    /** One page of the messages of kind iSrc (2 comments, 4 likes); an unknown kind has none. */
    NotificationListRsp notifications(NotificationListReq req, String base) {
        JsonArray kind = data.notifications.has(String.valueOf(req.iSrc))
            ? data.notifications.getAsJsonArray(String.valueOf(req.iSrc)) : new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : kind) {
            JsonObject item = e.getAsJsonObject();
            if (req.iOnlyUnread == 0 || item.get("unread").getAsBoolean()) {
                items.add(item);
            }
        }
        NotificationListRsp rsp = new NotificationListRsp();
        rsp.vNotification = new ArrayList<>();
        rsp.lNextId = page(items, req.lNextId, NOTIFICATION_PAGE, "id", item -> rsp.vNotification.add(notification(item, base)));
        return rsp;
    }

    /** The unread messages of every kind. */
    NotificationAmountRsp unreadAmount() {
        NotificationAmountRsp rsp = new NotificationAmountRsp();
        for (String kind : data.notifications.keySet()) {
            for (JsonElement e : data.notifications.getAsJsonArray(kind)) {
                rsp.iAmount += e.getAsJsonObject().get("unread").getAsBoolean() ? 1 : 0;
            }
        }
        return rsp;
    }

    /** One page of user lUid's moments of type iReqType (1 posts, 3 customized); 2 is every user's posts. */
    MomentListRsp moments(MomentListReq req, String base) {
        Predicate<JsonObject> match = req.iReqType == 2
            ? m -> m.get("type").getAsInt() == 1
            : m -> m.get("uid").getAsLong() == req.lUid && m.get("type").getAsInt() == req.iReqType;
        MomentListRsp rsp = new MomentListRsp();
        rsp.vMomWrap = new ArrayList<>();
        rsp.lNextId = page(moments(match), req.lNextId, MOMENT_PAGE, "momId", m -> rsp.vMomWrap.add(moment(m, base)));
        return rsp;
    }

    /** One page of the moments user lUid liked. */
    FavorMomentListRsp favorMoments(FavorMomentListReq req, String base) {
        FavorMomentListRsp rsp = new FavorMomentListRsp();
        rsp.vMomWrap = new ArrayList<>();
        List<JsonObject> liked = moments(m -> {
            for (JsonElement uid : m.getAsJsonArray("likedBy")) {
                if (uid.getAsLong() == req.lUid) {
                    return true;
                }
            }
            return false;
        });
        rsp.lNextId = page(liked, req.lNextId, MOMENT_PAGE, "momId", m -> rsp.vMomWrap.add(moment(m, base)));
        return rsp;
    }

    /** Hands the page after [nextId] to [add] and answers the next id (-1 at the end). */
    private static long page(List<JsonObject> items, long nextId, int size, String idField, Consumer<JsonObject> add) {
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get(idField).getAsLong()).reversed());
        int count = 0;
        long last = -1;
        boolean more = false;
        for (JsonObject item : items) {
            long id = item.get(idField).getAsLong();
            if (nextId != 0 && id >= nextId) {
                continue;
            }
            if (count == size) {
                more = true;
                break;
            }
            add.accept(item);
            last = id;
            count++;
        }
        return more ? last : -1;
    }

    private Notification notification(JsonObject item, String base) {
        Notification n = new Notification();
        n.lUid = item.get("uid").getAsLong();
        n.lMomId = item.get("momId").getAsLong();
        n.iTag = item.get("tag").getAsInt();
        n.iPostTime = item.get("postTime").getAsInt();
        n.sContent = item.has("content") ? item.get("content").getAsString() : "";
        JsonObject sender = user(n.lUid);
        if (sender != null) {
            n.sNickname = sender.get("nickname").getAsString();
            n.sMessage = n.sNickname;
            n.sIconUrl = Data.fileUrl(base, sender.get("icon").getAsString());
        }
        JsonObject moment = find(data.moments, "momId", n.lMomId);
        if (moment != null) {
            n.sPicUrl = Data.fileUrl(base, moment.get("cover").getAsString());
        }
        return n;
    }

    /** Moment momId; null when there is none. */
    MomentWrap detail(long momId, String base) {
        JsonObject m = find(data.moments, "momId", momId);
        return m == null ? null : moment(m, base);
    }

    /** Likes (or takes back the like of) liker on moment momId; gives its number of likes, -1 for no such moment. */
    synchronized int favor(long momId, boolean like, String liker) {
        if (find(data.moments, "momId", momId) == null) {
            return -1;
        }
        Set<String> likers = likes.computeIfAbsent(momId, id -> new HashSet<>());
        if (like) {
            likers.add(liker);
        } else {
            likers.remove(liker);
        }
        return favorNum(find(data.moments, "momId", momId));
    }

    private synchronized int favorNum(JsonObject m) {
        return m.getAsJsonArray("likedBy").size() + likes.getOrDefault(m.get("momId").getAsLong(), Set.of()).size();
    }

    /** A moment with its video, its likes and the template it was made with (its material, type 0). */
    private MomentWrap moment(JsonObject m, String base) {
        MomentWrap wrap = new MomentWrap();
        wrap.lMomId = m.get("momId").getAsLong();
        wrap.lUid = m.get("uid").getAsLong();
        wrap.tVideo = new VideoBase();
        wrap.tVideo.sCoverUrl = Data.fileUrl(base, m.get("cover").getAsString());
        wrap.tVideo.sVideoUrl = Data.fileUrl(base, m.get("video").getAsString());
        wrap.iFavorNum = favorNum(m);
        String material = m.get("material").getAsString();
        for (JsonElement e : data.templates) {
            JsonObject template = e.getAsJsonObject();
            if (material.equals(template.get("bi_id").getAsString())) {
                wrap.sMaterialId = material;
                wrap.tMaterialInfo = new MaterialInfo();
                wrap.tMaterialInfo.sMaterialName = template.get("bi_name").getAsString();
                wrap.tMaterialInfo.sMaterialIconUrl = Data.fileUrl(base, "thumbs/" + material + ".png");
            }
        }
        return wrap;
    }

    private List<JsonObject> moments(Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.moments) {
            if (match.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject user(long uid) {
        return find(data.users, "uid", uid);
    }

    private static JsonObject find(JsonArray array, String field, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
