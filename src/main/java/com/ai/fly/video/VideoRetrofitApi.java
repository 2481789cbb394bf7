package com.ai.fly.video;

import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupResult;
import com.dralavo.net.wup.converter.WupServer;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.RetrofitService;

/**
 * The moments (published videos) on the "vfui" server: a user's lists and the removal of one.
 */
@RetrofitService
@WupServer("vfui")
public interface VideoRetrofitApi {

    @WupMethod("getMomentList")
    Single<MomentListRsp> getMomentList(MomentListReq req);

    @WupMethod("getFavorMomentList")
    Single<FavorMomentListRsp> getFavorMomentList(FavorMomentListReq req);

    @WupMethod("removeMoment")
    Observable<WupResult<RemoveMomentRsp>> removeMoment(RemoveMomentReq req);
}
