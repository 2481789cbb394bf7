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

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * VideoRetrofitApi method for method, with POST "/" and a Body parameter so Retrofit can build
 * the request.
 */
@RetrofitInternalService
public interface VideoRetrofitApi_Internal {

    @WupMethod("getMomentList")
    @WupServer("vfui")
    @POST("/")
    Single<MomentListRsp> getMomentList(@Body MomentListReq req);

    @WupMethod("getFavorMomentList")
    @WupServer("vfui")
    @POST("/")
    Single<FavorMomentListRsp> getFavorMomentList(@Body FavorMomentListReq req);

    @WupMethod("getMomentDetail")
    @WupServer("vfui")
    @POST("/")
    Observable<WupResult<MomentDetailRsp>> getMomentDetail(@Body MomentDetailReq req);

    @WupMethod("getCategoryMomentList")
    @WupServer("vfui")
    @POST("/")
    Single<CategoryMomentListRsp> getCategoryMomentList(@Body CategoryMomentListReq req);

    @WupMethod("favorMoment")
    @WupServer("vfui")
    @POST("/")
    Observable<WupResult<FavorMomentRsp>> favorMoment(@Body FavorMomentReq req);

    @WupMethod("removeMoment")
    @WupServer("vfui")
    @POST("/")
    Observable<WupResult<RemoveMomentRsp>> removeMoment(@Body RemoveMomentReq req);

    @WupMethod("getMultiLangList")
    @WupServer("vfui")
    @POST("/")
    Observable<WupResult<MultiLangRsp>> getMultiLangList(@Body MultiLangReq req);
}
