// Stand-in server (see StandInServer): the WUP API, JCE packets posted to `/`.
package com.mv.maker.server;

import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentReq;
import com.ai.fly.base.wup.VF.FavorMomentRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.LaunchRsp;
import com.ai.fly.base.wup.VF.LoginReq;
import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutReq;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.MaterialRecordListReq;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MultiLangBase;
import com.ai.fly.base.wup.VF.MultiLangReq;
import com.ai.fly.base.wup.VF.MultiLangRsp;
import com.ai.fly.base.wup.VF.NotificationAmountReq;
import com.ai.fly.base.wup.VF.NotificationListReq;
import com.ai.fly.base.wup.VF.PayLikelihoodReq;
import com.ai.fly.base.wup.VF.PostMaterialRecordReq;
import com.ai.fly.base.wup.VF.PostMaterialRecordRsp;
import com.ai.fly.base.wup.VF.PostMomentReq;
import com.ai.fly.base.wup.VF.PostMomentRsp;
import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.ai.fly.base.wup.VF.ReportVideoBrowseReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.SetUserInfoReq;
import com.ai.fly.base.wup.VF.SetUserInfoRsp;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserInfoReq;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.ai.fly.base.wup.VF.GooglePurchase;
import com.ai.fly.base.wup.VF.VerifyPurchaseReq;
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp;
import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.bi.musicstore.music.ZCOMM.MusicListReq;
import com.bi.musicstore.music.ZCOMM.MusicMenuReq;
import com.bi.musicstore.music.ZCOMM.PostMusicReq;
import com.bi.musicstore.music.ZCOMM.SearchMusicReq;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Answers WUP packets as the app's servants (commui, mvui, vfui) do; the framing is the one of the
 * app's WupConverterFactory. A packet that does not decode gets TAF's decode error, an unknown
 * servant or function TAF's codes for those; the functions' own codes are 0 for success and
 * negative for failure.
 *
 * Users sign in with a third-party account ({@link Accounts}): login answers -1 "Check token failed"
 * for a token that does not check, -2 for an open id alone that never signed in (the code on which
 * the app drops its login state), else the user and a session token. Calls that need a signed-in
 * user answer -2 unless the packet's user id is a signed-in uid with its token, and act for that uid.
 * Users' public data (profiles, moments) and the messages come from {@link Users}; getUserInfo of a
 * uid the data does not hold answers -2. The music store's categories, lists and search (commui)
 * come from {@link Musics}; its postMusic, by a signed-in user, is recorded as a report.
 */
final class Wup {

    static final int SUCCESS = 0;
    /** TAF's server codes: the packet or its struct did not decode, no such function, no such servant. */
    static final int DECODE_ERROR = -1;
    static final int NO_FUNCTION = -3;
    static final int NO_SERVANT = -4;
    static final int TOKEN_FAILED = -1;
    static final int UNKNOWN_USER = -2;
    /** verifyPurchase: no token or product came; the token is not one the server issued. */
    static final int PURCHASE_INVALID = -1;
    static final int PURCHASE_UNKNOWN = -2;
    /** getMomentDetail, favorMoment: no moment has the id. */
    static final int UNKNOWN_MOMENT = -2;
    /** postMoment: the request names no uploaded video. */
    static final int POST_INVALID = -1;
    /** removeMoment: the caller has no such moment. */
    static final int NOT_OWN_MOMENT = -1;

    /** A decoded call: the request struct's bytes and the caller's user id, null when none came. */
    private record Call(String servant, String function, byte[] request, UserId userId, byte[] userIdBytes, String base) {
    }

    private record Result(int code, JceStruct response) {
    }

    private interface Function {
        Result call(Call call);
    }

    /** A function for the signed-in caller [uid]. */
    private interface SignedIn {
        Result call(Call call, long uid);
    }

    private final Data data;
    private final Users users;
    private final Musics musics;
    private final Accounts accounts;
    private final List<Map<String, Object>> reports;
    private final Map<String, Map<String, Function>> servants;

    Wup(Data data, List<Map<String, Object>> reports) {
        this.data = data;
        this.users = new Users(data);
        this.musics = new Musics(data);
        this.accounts = new Accounts(data);
        this.reports = reports;
        Function postMusic = report(PostMusicReq::new);
        servants = Map.of(
            "commui", Map.of(
                "reportEvent", report(ReportEventReq::new),
                "getMusicMenu", call -> {
                    decode(new MusicMenuReq(), call.request);
                    return new Result(SUCCESS, musics.menu());
                },
                "getMusicList", call -> new Result(SUCCESS, musics.list(decode(new MusicListReq(), call.request), call.base)),
                "searchMusic", call -> new Result(SUCCESS, musics.search(decode(new SearchMusicReq(), call.request), call.base)),
                "postMusic", signedIn((call, uid) -> postMusic.call(call))),
            "mvui", Map.ofEntries(
                Map.entry("login", this::login),
                Map.entry("logout", this::logout),
                Map.entry("getUserInfo", this::userInfo),
                Map.entry("setUserInfo", signedIn(this::setUserInfo)),
                Map.entry("postMaterialRecord", signedIn((call, uid) -> {
                    accounts.postRecords(uid, decode(new PostMaterialRecordReq(), call.request).vRec);
                    return new Result(SUCCESS, new PostMaterialRecordRsp());
                })),
                Map.entry("getMaterialRecordList", signedIn((call, uid) ->
                    new Result(SUCCESS, accounts.records(uid, decode(new MaterialRecordListReq(), call.request))))),
                Map.entry("postMoment", this::postMoment),
                Map.entry("reportPushStatus", report(PushStatusReq::new)),
                Map.entry("reportVideoBrowse", report(ReportVideoBrowseReq::new)),
                Map.entry("reportVideoDownload", report(ReportVideoDownloadReq::new)),
                Map.entry("reportVideoPlay", report(ReportVideoPlayReq::new)),
                Map.entry("reportShareVideo", report(ShareVideoReq::new))),
            "vfui", withMoments(Map.of(
                "launch", this::launch,
                "verifyPurchase", Wup::verifyPurchase,
                "reportPayLikelihood", report(PayLikelihoodReq::new),
                "getNotificationList", call -> new Result(SUCCESS, users.notifications(decode(new NotificationListReq(), call.request), call.base)),
                "getNotificationAmount", this::notificationAmount,
                "getMomentList", call -> new Result(SUCCESS, users.moments(decode(new MomentListReq(), call.request), call.base)),
                "getFavorMomentList", call -> new Result(SUCCESS, users.favorMoments(decode(new FavorMomentListReq(), call.request), call.base)),
                "removeMoment", signedIn(this::removeMoment),
                "getMultiLangList", Wup::languages)));
    }

    /** The vfui functions of one moment: the moment by id, and liking it. */
    private Map<String, Function> withMoments(Map<String, Function> functions) {
        Map<String, Function> all = new HashMap<>(functions);
        all.put("getMomentDetail", call -> {
            MomentWrap wrap = users.detail(decode(new MomentDetailReq(), call.request).lMomId, call.base);
            if (wrap == null) {
                return new Result(UNKNOWN_MOMENT, null);
            }
            MomentDetailRsp rsp = new MomentDetailRsp();
            rsp.tMomWrap = wrap;
            return new Result(SUCCESS, rsp);
        });
        all.put("favorMoment", call -> {
            FavorMomentReq req = decode(new FavorMomentReq(), call.request);
            // A like is the caller's: its uid when signed in, else its device's guid.
            String liker = call.userId == null ? "" : call.userId.lUid > 0 ? String.valueOf(call.userId.lUid) : call.userId.sGuid;
            int favorNum = users.favor(req.lMomId, req.iOperate == 1, liker);
            if (favorNum < 0) {
                return new Result(UNKNOWN_MOMENT, null);
            }
            FavorMomentRsp rsp = new FavorMomentRsp();
            rsp.iFavorNum = favorNum;
            return new Result(SUCCESS, rsp);
        });
        return all;
    }

    StandInServer.Reply answer(byte[] body, String base) {
        Call call;
        try {
            JceInputStream packet = new JceInputStream(body);
            String servant = packet.readString(0, true);
            String function = packet.readString(1, true);
            byte[] request = packet.read((byte[]) null, 2, true);
            byte[] userIdBytes = packet.read((byte[]) null, 3, false);
            call = new Call(servant, function, request, userIdBytes == null ? null : decode(new UserId(), userIdBytes), userIdBytes, base);
        } catch (RuntimeException e) {
            return packet(new Result(DECODE_ERROR, null));
        }
        Map<String, Function> functions = servants.get(call.servant);
        if (functions == null) {
            return packet(new Result(NO_SERVANT, null));
        }
        Function function = functions.get(call.function);
        if (function == null) {
            return packet(new Result(NO_FUNCTION, null));
        }
        try {
            // The signed-in users' data changes under some calls and is read by others.
            synchronized (accounts) {
                return packet(function.call(call));
            }
        } catch (RuntimeException e) {
            return packet(new Result(DECODE_ERROR, null));
        }
    }

    private Result login(Call call) {
        LoginRsp rsp = accounts.login(decode(new LoginReq(), call.request));
        if (rsp == null) {
            rsp = new LoginRsp();
            rsp.sMsg = "Check token failed";
            return new Result(TOKEN_FAILED, rsp);
        }
        return new Result(rsp.tProfile == null ? UNKNOWN_USER : SUCCESS, rsp);
    }

    /** Sets the caller's nickname and icon; answers its profile. */
    private Result setUserInfo(Call call, long uid) {
        SetUserInfoRsp rsp = new SetUserInfoRsp();
        rsp.tBase = accounts.setUserInfo(uid, decode(new SetUserInfoReq(), call.request).tBase);
        return new Result(SUCCESS, rsp);
    }

    /** Removes one of the caller's moments; -1 with a message for a moment that is not the caller's. */
    private Result removeMoment(Call call, long uid) {
        RemoveMomentRsp rsp = new RemoveMomentRsp();
        if (accounts.removeMoment(uid, decode(new RemoveMomentReq(), call.request).lMomId)) {
            return new Result(SUCCESS, rsp);
        }
        rsp.sMsg = "No such video of yours";
        return new Result(NOT_OWN_MOMENT, rsp);
    }

    /** The profile of the asked uid, as the data holds it; -2 for a uid it does not hold. */
    private Result userInfo(Call call) {
        UserProfile profile = users.profile(decode(new UserInfoReq(), call.request).lUid, call.base);
        if (profile == null) {
            return new Result(UNKNOWN_USER, null);
        }
        UserInfoRsp rsp = new UserInfoRsp();
        rsp.tProfile = profile;
        return new Result(SUCCESS, rsp);
    }

    private Result notificationAmount(Call call) {
        decode(new NotificationAmountReq(), call.request);
        return new Result(SUCCESS, users.unreadAmount());
    }

    /**
     * The languages spoken in the caller's country (its UserId's sCountry), as the JDK's locales know
     * them, by English name; English alone when the country is unknown. A code is the English name in
     * lower case ("hindi"), the name the language's own.
     */
    private static Result languages(Call call) {
        decode(new MultiLangReq(), call.request);
        String country = call.userId == null ? "" : call.userId.sCountry;
        Map<String, MultiLangBase> byName = new TreeMap<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getLanguage().isEmpty() && locale.getCountry().equalsIgnoreCase(country)) {
                byName.putIfAbsent(locale.getDisplayLanguage(Locale.ENGLISH), language(new Locale(locale.getLanguage())));
            }
        }
        if (byName.isEmpty()) {
            byName.put("English", language(Locale.ENGLISH));
        }
        MultiLangRsp rsp = new MultiLangRsp();
        rsp.vLang = new ArrayList<>(byName.values());
        return new Result(SUCCESS, rsp);
    }

    private static MultiLangBase language(Locale locale) {
        MultiLangBase lang = new MultiLangBase();
        lang.sLangEng = locale.getDisplayLanguage(Locale.ENGLISH);
        lang.sLangCode = lang.sLangEng.toLowerCase(Locale.ROOT);
        lang.sLang = locale.getDisplayLanguage(locale);
        return lang;
    }

    /** Signing out ends the caller's session, if it has one; it always succeeds. */
    private Result logout(Call call) {
        decode(new LogoutReq(), call.request);
        accounts.logout(accounts.caller(call.userId));
        return new Result(SUCCESS, new LogoutRsp());
    }

    /** The country of the caller's user id, else launch.json's `country`. */
    private Result launch(Call call) {
        LaunchRsp rsp = new LaunchRsp();
        rsp.sCountry = call.userId != null && !isEmpty(call.userId.sCountry)
            ? call.userId.sCountry
            : data.launch.get("country").getAsString();
        return new Result(SUCCESS, rsp);
    }

    /**
     * Verifies a Google Play purchase. A request without a purchase token or product is invalid
     * (-1); any other token is one this server never issued: the stand-in has no Play backend that
     * issues or checks tokens, so it knows none (-2). No purchase verifies here.
     */
    private static Result verifyPurchase(Call call) {
        VerifyPurchaseReq req = decode(new VerifyPurchaseReq(), call.request);
        GooglePurchase purchase = req.tGgPurchase;
        VerifyPurchaseRsp rsp = new VerifyPurchaseRsp();
        if (purchase == null || isEmpty(purchase.sPurchaseToken) || isEmpty(purchase.sProductId)) {
            rsp.sMsg = "Invalid purchase";
            return new Result(PURCHASE_INVALID, rsp);
        }
        rsp.sMsg = "Unknown purchase token for " + purchase.sProductId;
        return new Result(PURCHASE_UNKNOWN, rsp);
    }

    /**
     * Posts an uploaded video as a moment of the caller. A request without the video's url is
     * invalid (-1); any other needs a signed-in user (else -2, no message, so the app asks the user
     * to sign in).
     */
    private Result postMoment(Call call) {
        PostMomentReq req = decode(new PostMomentReq(), call.request);
        PostMomentRsp rsp = new PostMomentRsp();
        if (isEmpty(req.sVideoUrl)) {
            rsp.sMsg = "No video to post";
            return new Result(POST_INVALID, rsp);
        }
        long uid = accounts.caller(call.userId);
        if (uid == 0) {
            return new Result(UNKNOWN_USER, null);
        }
        accounts.postMoment(uid, req);
        return new Result(SUCCESS, rsp);
    }

    /** A call for a signed-in user: -2 unless the caller is one. */
    private Function signedIn(SignedIn function) {
        return call -> {
            long uid = accounts.caller(call.userId);
            return uid == 0 ? new Result(UNKNOWN_USER, null) : function.call(call, uid);
        };
    }

    /** Records the report (servant, function, the caller's user id and the decoded struct). */
    private Function report(Supplier<JceStruct> request) {
        return call -> {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("api", "wup");
            report.put("servant", call.servant);
            report.put("function", call.function);
            report.put("request", StandInServer.GSON.toJsonTree(decode(request.get(), call.request)));
            if (call.userId != null) {
                JsonObject userId = StandInServer.GSON.toJsonTree(call.userId).getAsJsonObject();
                // The report user id (ZCOMM.UserId) carries the app id as tag 6.
                int appId = new JceInputStream(call.userIdBytes).read(0, 6, false);
                if (appId != 0) {
                    userId.addProperty("iAppId", appId);
                }
                report.put("userId", userId);
            }
            reports.add(report);
            return new Result(SUCCESS, null);
        };
    }

    private static <T extends JceStruct> T decode(T struct, byte[] bytes) {
        struct.readFrom(new JceInputStream(bytes));
        return struct;
    }

    private static StandInServer.Reply packet(Result result) {
        JceOutputStream os = new JceOutputStream();
        os.write(result.code, 0);
        if (result.response != null) {
            os.write(result.response.toByteArray(), 1);
        }
        return new StandInServer.Reply(200, "application/x-wup", os.toByteArray());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
