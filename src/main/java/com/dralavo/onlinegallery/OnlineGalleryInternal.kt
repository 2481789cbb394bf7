/*
 * Provides, as the registered OnlineGalleryInternal service, a repository that loads gallery
 * categories and per-category image pages from the PHP server API through Retrofit, using JSON
 * cache keys. The category call passes ONLY_NET. Page 1 of a list uses CACHE_NET with a key built
 * from category, page and size, and later pages go to the network with no key.
 */
package com.dralavo.onlinegallery

import androidx.annotation.Keep
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.dralavo.arch.repository.FetchPolicy
import io.reactivex.Observable
import com.dralavo.onlinegallery.bean.OnlineImageCateRsp
import com.dralavo.onlinegallery.bean.OnlineImageListRsp
import response.NotificationResponse
import tv.athena.annotation.ServiceRegister

@Keep
@ServiceRegister(serviceInterface = OnlineGalleryInternal::class)
class OnlineGalleryInternal : ServiceBackedRepository() {

    /** 在线图库的服务层 */
    private val onlineGalleryApi = getRetrofit(ServerApiType.PHP)
            .create(GalleryApi::class.java)

    /**
     * Builds the cache keys for both calls, keyed by response type plus a string.
     */
    private val jsonCacheFactory = getCacheFactory(CacheType.JSON)

    /**
     * 图库的分类
     */
    fun getGalleryCate(): Observable<NotificationResponse<OnlineImageCateRsp>> {
        val cacheKey = jsonCacheFactory.createCacheKey(OnlineImageCateRsp::class.java, "online_img_cate")
        // A fixed key is passed, but the policy is ONLY_NET for every call.
        return fetch(FetchPolicy.ONLY_NET, cacheKey, onlineGalleryApi.galleryCate)
    }

    /**
     * 根据分类获取图片列表
     *
     * @param category     分类
     * @param page         page
     * @param countPerPage size
     */
    fun getGalleryList(category: String?, page: Int, countPerPage: Int): Observable<NotificationResponse<OnlineImageListRsp>> {
        // Only the first page is cached; for example, category "pets", page 1 and size 20 give the
        // key "online_img_list_pets_1_20", and a null category formats as "null".
        return if (page == 1) {
            //走缓存
            val cacheKey = jsonCacheFactory.createCacheKey(OnlineImageListRsp::class.java, String.format("online_img_list_%s_%d_%d", category, page, countPerPage))
            fetch(FetchPolicy.CACHE_NET, cacheKey, onlineGalleryApi.getGalleryList(category, page, countPerPage))
        } else {
            // With no cache key, later pages always come fresh from the network.
            fetch(FetchPolicy.ONLY_NET, null, onlineGalleryApi.getGalleryList(category, page, countPerPage))
        }
    }
}
