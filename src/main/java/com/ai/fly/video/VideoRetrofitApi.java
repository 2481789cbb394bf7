package com.ai.fly.video;

import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.FavorMomentReq;
import com.ai.fly.base.wup.VF.FavorMomentRsp;
import com.ai.fly.base.wup.VF.CategoryMomentListReq;
import com.ai.fly.base.wup.VF.CategoryMomentListRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MultiLangReq;
import com.ai.fly.base.wup.VF.MultiLangRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupResult;
import com.dralavo.net.wup.converter.WupServer;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.RetrofitService;

/**
 * The moments (published videos) on the "vfui" server: a user's lists, a category's, one by id, liking
 * and the removal of one.
 */
@RetrofitService
@WupServer("vfui")
public interface VideoRetrofitApi {

    @WupMethod("getMomentList")
    Single<MomentListRsp> getMomentList(MomentListReq req);

    @WupMethod("getFavorMomentList")
    Single<FavorMomentListRsp> getFavorMomentList(FavorMomentListReq req);

    @WupMethod("getMomentDetail")
    Observable<WupResult<MomentDetailRsp>> getMomentDetail(MomentDetailReq req);

    @WupMethod("getCategoryMomentList")
    Single<CategoryMomentListRsp> getCategoryMomentList(CategoryMomentListReq req);

    @WupMethod("favorMoment")
    Observable<WupResult<FavorMomentRsp>> favorMoment(FavorMomentReq req);

    @WupMethod("removeMoment")
    Observable<WupResult<RemoveMomentRsp>> removeMoment(RemoveMomentReq req);

    @WupMethod("getMultiLangList")
    Observable<WupResult<MultiLangRsp>> getMultiLangList(MultiLangReq req);
}
