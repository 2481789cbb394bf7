/*
 * Declares the same getCompositeMom call in lower-level Retrofit form: a POST to the root path
 * with the request as its body, with the servant and function annotations on the method rather
 * than the interface.
 */
package com.dralavo.templatemaker.collection;

import com.ai.fly.base.wup.VF.CompositeMomReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.dralavo.net.wup.converter.WupFunc;
import com.dralavo.net.wup.converter.WupServant;
import com.dralavo.net.wup.converter.WupResult;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ITmpBgCollectionApi_Internal {

    @POST("/")
    @WupServant("mvui")
    @WupFunc("getCompositeMom")
    Observable<WupResult<FavorMomentListRsp>> getCompositeMom(@Body CompositeMomReq compositeMomReq);

}
