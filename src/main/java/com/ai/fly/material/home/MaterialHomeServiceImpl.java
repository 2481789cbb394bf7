/*
 * Supplies material-home data and navigation behind the MaterialHomeService interface. Each data
 * method either returns a call from the nested MaterialHomeApi directly or wraps it in fetch from
 * ServiceBackedRepository, together with a FetchPolicy and an optional JSON cache key. The
 * Retrofit interface and the cache factory are built once per instance, when the fields
 * initialize, and all methods share them. Cache keys are built from the request parameters, so the
 * same parameters always give the same key string.
 */
package com.ai.fly.material.home;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.repository.ServiceBackedRepository;
import com.ai.fly.material.home.bean.GetBannerCateRsp;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.bean.SearchMaterialRsp;
import com.ai.fly.material.home.category.MaterialCategoryActivity;
import com.bi.basesdk.pojo.MaterialItem;
import com.dralavo.arch.repository.FetchPolicy;

import io.reactivex.Observable;
import io.reactivex.Single;

import cache.CacheFactory;
import cache.CacheKey;

import java.util.List;
import java.util.Locale;

import response.NotificationResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = MaterialHomeService.class)
public class MaterialHomeServiceImpl extends ServiceBackedRepository implements MaterialHomeService {

    /**
     * Created against the PHP server type, so every endpoint path below resolves against that
     * server.
     */
    public MaterialHomeApi retrofitApi = getRetrofit(ServerApiType.PHP).create(MaterialHomeApi.class);
    /**
     * JSON cache factory; each createCacheKey call pairs a response class with a string name.
     */
    public CacheFactory cacheFactory = getCacheFactory(CacheType.JSON);


    /**
     * When loadMore is true, the banner/category response under "home_banner_cate" is read through
     * CACHE_NET. When it is false, only the network is used and the key is null, so that call has
     * no cache entry to use.
     */
    public Observable<NotificationResponse<GetBannerCateRsp>> getHomeBannerCate(boolean loadMore) {
        if (loadMore) {
            CacheKey bannerCacheKey = cacheFactory.createCacheKey(GetBannerCateRsp.class, "home_banner_cate");
            return fetch(FetchPolicy.CACHE_NET, bannerCacheKey, retrofitApi.fetchBannerCate());
        } else {
            return fetch(FetchPolicy.ONLY_NET, null, retrofitApi.fetchBannerCate());
        }
    }

    public Observable<NotificationResponse<GetSearchHotWordsRsp>> getSearchHotWords() {
        CacheKey searchHotWordsCacheKey = cacheFactory.createCacheKey(GetSearchHotWordsRsp.class, "search_hot_words");
        return fetch(FetchPolicy.CACHE_NET, searchHotWordsCacheKey, retrofitApi.fetchSearchHotWords());
    }

    /**
     * Returns the Retrofit observable with no fetch wrapping, so the caller receives a
     * RestResponse rather than a NotificationResponse.
     */
    public Observable<RestResponse<List<MaterialItem>>> getTopAdMaterials(String channel) {
        return retrofitApi.fetchTopAdMaterials(channel);
    }

    @Override
    public Fragment getMaterialHomeFragment() {
        return MaterialHomeFragment.newInstance();
    }

    @Override
    public Observable<NotificationResponse<GetMaterialListRsp>> getMaterialList(int page, int type, String smallType, String softPkg) {
        // Only the first page gets a cache key; later pages always go to the network. Example:
        // page 1, type 3, smallType "x", softPkg "y" gives "material_list_1_3_x_y".
        if (page == 1) {
            String cacheKey = String.format("material_list_%d_%d_%s_%s", page, type, smallType, softPkg);
            CacheKey bannerCacheKey = cacheFactory.createCacheKey(GetMaterialListRsp.class, cacheKey);
            return fetch(FetchPolicy.CACHE_NET, bannerCacheKey, retrofitApi.getMaterialList(page, type, smallType, softPkg));
        } else {
            return fetch(FetchPolicy.ONLY_NET, null, retrofitApi.getMaterialList(page, type, smallType, softPkg));
        }
    }

    @Override
    public Observable<NotificationResponse<GetMaterialListRsp>> getHomeMaterialList(int page, int num, String type, String smallType, FetchPolicy fetchPolicy) {
        // Locale.US keeps the digits ASCII on any device locale, so equal arguments always give
        // equal keys. Example: page 1, num 20, type "a", smallType "b" gives
        // "material_list_1_20_a_b".
        String key = String.format(Locale.US, "material_list_%d_%d_%s_%s", page, num, type, smallType);

        CacheKey cacheKey;

        // ONLY_CACHE returns early with a key for any page. A cache-only read therefore uses the
        // same key string that a page-1 request with the same arguments builds.
        if (fetchPolicy == FetchPolicy.ONLY_CACHE) {
            return fetch(fetchPolicy, cacheFactory.createCacheKey(GetMaterialListRsp.class, key), retrofitApi.getMaterialList(page, num, type, smallType));
        }

        if (page == 1) {
            cacheKey = cacheFactory.createCacheKey(GetMaterialListRsp.class, key);
        } else {
            cacheKey = null;
        }

        // Every policy other than ONLY_CACHE becomes ONLY_NET here. The key is passed only for
        // page 1 and is null otherwise.
        return fetch(FetchPolicy.ONLY_NET, cacheKey, retrofitApi.getMaterialList(page, num, type, smallType));
    }

    /**
     * Like getTopAdMaterials, returns the Retrofit observable unwrapped.
     */
    public Observable<RestResponse<SearchMaterialRsp>> searchMaterial(String keyword, int page, int num) {
        return retrofitApi.searchMaterial(keyword, page, num);
    }

    /**
     * Only type and name are set before the object goes to the category screen, through its start
     * helper, as a serializable extra.
     */
    @Override
    public void startCategoryActivity(Context context, String type, String name) {
        MaterialCategory materialCategory = new MaterialCategory();
        materialCategory.type = type;
        materialCategory.name = name;
        MaterialCategoryActivity.start(context, materialCategory);
    }

    /**
     * Retrofit endpoints. The Single results are passed to fetch; the Observable<RestResponse>
     * results are returned to callers as they are.
     */
    public interface MaterialHomeApi {

        @GET("/index.php?r=Vfly/GetBannerCate")
        Single<GetBannerCateRsp> fetchBannerCate();

        @GET("/index.php?r=vfly/getSearchHotWords")
        Single<GetSearchHotWordsRsp> fetchSearchHotWords();


        @GET("/index.php?r=vfly/getTopAdMaterials")
        Observable<RestResponse<List<MaterialItem>>> fetchTopAdMaterials(@Query("channel") String channel);

        @GET("/index.php?r=vfly/materialList")
        Single<GetMaterialListRsp> getMaterialList(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("small_type") String smallType);

        @GET("/index.php?r=vfly/searchMaterial")
        Observable<RestResponse<SearchMaterialRsp>> searchMaterial(@Query("keyword") String keyword, @Query("page") int page, @Query("num") int num);

    }

}
