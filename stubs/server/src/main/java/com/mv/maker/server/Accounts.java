// Stand-in server (see StandInServer): the signed-in users, their sessions, made-templates and posts.
package com.mv.maker.server;

import com.ai.fly.base.wup.VF.LoginReq;
import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.MaterRecordWrap;
import com.ai.fly.base.wup.VF.MaterialRecordListReq;
import com.ai.fly.base.wup.VF.MaterialRecordListRsp;
import com.ai.fly.base.wup.VF.PostMomentReq;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users who sign in with a third-party account. The account's open id comes with the login, or as the
 * part of its id token before the first dot (the account SDK's stand-in makes its tokens so); a token
 * whose open id is missing or differs from the one sent does not check. The first login of an open id
 * makes its user: the next uid after the highest in users.json, kept for that open id, with an empty
 * profile the app fills in (setUserInfo); the user is added to the users' data, so its profile and
 * moments answer as the others'. A login with neither token nor known open id is a login of the
 * packet's uid when its token is that uid's live session (the app's auto-login at start), which goes on
 * under that token; each other login issues a session token; a call checks the caller (the
 * packet's user id) by its uid and that token, and logout drops the token. Nothing is kept past the
 * server's run.
 */
final class Accounts {

    static final int RECORD_PAGE = 12;

    private final Data data;
    private final Map<String, Long> uids = new HashMap<>();
    private final Map<Long, String> sessions = new HashMap<>();
    private final Map<Long, List<MaterRecordWrap>> records = new HashMap<>();

    Accounts(Data data) {
        this.data = data;
    }

    /**
     * The login's answer: null when the token does not check, a profile-less answer for an unknown open id alone.
     * Without token or known open id, a live session (the packet's uid with its token) signs that uid in again
     * and keeps its token.
     */
    LoginRsp login(LoginReq req) {
        String token = !isEmpty(req.sIdToken) ? req.sIdToken : req.sBusinessToken;
        String openId = req.sOpenId;
        if (!isEmpty(token)) {
            int dot = token.indexOf('.');
            String tokenOpenId = dot > 0 ? token.substring(0, dot) : null;
            if (tokenOpenId == null || !isEmpty(openId) && !openId.equals(tokenOpenId)) {
                return null;
            }
            openId = tokenOpenId;
        }
        LoginRsp rsp = new LoginRsp();
        Long uid = isEmpty(openId) ? null : uids.get(openId);
        boolean live = uid == null && isEmpty(token) && caller(req.tId) > 0;
        if (live) {
            uid = req.tId.lUid;
        } else if (uid == null && isEmpty(token)) {
            rsp.sMsg = "Unknown user";
            return rsp;
        }
        if (uid == null) {
            uid = newUser();
            uids.put(openId, uid);
            rsp.iNew = 1;
        }
        rsp.sToken = live ? req.tId.sToken : UUID.randomUUID().toString();
        sessions.put(uid, rsp.sToken);
        rsp.tProfile = new UserProfile();
        rsp.tProfile.tBase = base(uid);
        return rsp;
    }

    /** The caller's uid when its token is the one its last login issued, else 0. */
    long caller(UserId userId) {
        if (userId == null || userId.lUid <= 0 || isEmpty(userId.sToken)) {
            return 0;
        }
        return userId.sToken.equals(sessions.get(userId.lUid)) ? userId.lUid : 0;
    }

    void logout(long uid) {
        sessions.remove(uid);
    }

    /** Sets the nickname and icon that [base] holds (an empty one stays as it was); answers the profile. */
    UserBase setUserInfo(long uid, UserBase base) {
        JsonObject user = user(uid);
        if (base != null && !isEmpty(base.sNickname)) {
            user.addProperty("nickname", base.sNickname);
        }
        if (base != null && !isEmpty(base.sIcon)) {
            user.addProperty("icon", base.sIcon);
        }
        return base(uid);
    }

    /** Keeps each record as the user's newest, in place of an older one of the same template. */
    void postRecords(long uid, List<MaterRecordWrap> made) {
        List<MaterRecordWrap> list = records.computeIfAbsent(uid, u -> new ArrayList<>());
        for (MaterRecordWrap record : made == null ? List.<MaterRecordWrap>of() : made) {
            list.removeIf(r -> r.sMatId.equals(record.sMatId));
            list.add(0, record);
        }
    }

    /** One page of the user's records, newest first; the next id is the index the next page starts at, -1 at the end. */
    MaterialRecordListRsp records(long uid, MaterialRecordListReq req) {
        List<MaterRecordWrap> list = records.getOrDefault(uid, List.of());
        int from = (int) Math.max(0, Math.min(req.lNextId, list.size()));
        int to = Math.min(list.size(), from + RECORD_PAGE);
        MaterialRecordListRsp rsp = new MaterialRecordListRsp();
        rsp.vRec = new ArrayList<>(list.subList(from, to));
        rsp.lNextId = to < list.size() ? to : -1;
        return rsp;
    }

    /** Adds the posted video as the user's newest post (type 1), its cover the uploaded one. */
    void postMoment(long uid, PostMomentReq req) {
        long momId = 0;
        for (JsonElement e : data.moments) {
            momId = Math.max(momId, e.getAsJsonObject().get("momId").getAsLong());
        }
        JsonObject moment = new JsonObject();
        moment.addProperty("momId", momId + 1);
        moment.addProperty("uid", uid);
        moment.addProperty("type", 1);
        moment.addProperty("cover", req.sCoverUrl == null ? "" : req.sCoverUrl);
        moment.addProperty("video", req.sVideoUrl == null ? "" : req.sVideoUrl);
        moment.addProperty("material", req.sMaterialId == null ? "" : req.sMaterialId);
        moment.add("likedBy", new JsonArray());
        data.moments.add(moment);
    }

    /** Removes the user's moment [momId]; false when the user has no such moment. */
    boolean removeMoment(long uid, long momId) {
        for (int i = 0; i < data.moments.size(); i++) {
            JsonObject moment = data.moments.get(i).getAsJsonObject();
            if (moment.get("momId").getAsLong() == momId && moment.get("uid").getAsLong() == uid) {
                data.moments.remove(i);
                return true;
            }
        }
        return false;
    }

    private long newUser() {
        long uid = 0;
        for (JsonElement e : data.users) {
            uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid + 1);
        user.addProperty("nickname", "");
        user.addProperty("icon", "");
        data.users.add(user);
        return uid + 1;
    }

    private UserBase base(long uid) {
        JsonObject user = user(uid);
        UserBase base = new UserBase();
        base.lUid = uid;
        base.sNickname = user.get("nickname").getAsString();
        base.sIcon = user.get("icon").getAsString();
        return base;
    }

    private JsonObject user(long uid) {
        for (JsonElement e : data.users) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no user " + uid);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
