/*
 * Declares Retrofit endpoints on one index.php router, each chosen by its r query value: two GET
 * calls read the background categories and the videos of one category, and two form-encoded POSTs
 * send usage logs built from a string map.
 */
package com.dralavo.templatemaker.bgcategory;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import bgmodel.BgCategoryListResult;
import bgmodel.BgCategoryResult;
import bgmodel.BgVideoLogResult;
import bgmodel.MakeEffectLogResult;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BgVideoApi {

    /** The background categories, in the order they are shown. */
    @GET("/index.php?r=umake/getBgVideoCate")
    Observable<BgCategoryListResult> getBgVideoCate();

    /**
     * type selects the category, while page and num are sent as query parameters for paging, and
     * the list arrives as a single value.
     */
    @GET("/index.php?r=umake/getBgVideoListByCate")
    Single<BgCategoryResult> getBgVideoListByCate(@retrofit2.http.Query("type") String type, @Query("page") int page, @Query("num") int num);

    @POST("/index.php?r=umake/logUserMakeEffect")
    @FormUrlEncoded
    Observable<MakeEffectLogResult> postUserMakeEffect(@FieldMap Map<String, String> params);

    @POST("/index.php?r=umake/logUserBgVideo")
    @FormUrlEncoded
    Observable<BgVideoLogResult> logUserBgVideo(@FieldMap Map<String, String> params);

}
