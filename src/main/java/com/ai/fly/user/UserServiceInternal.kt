/*
 * Fetches notification data through a WUP Retrofit API created once per instance. A notification
 * list request for the first page (lNextId 0) goes through fetch with a cache-then-network policy
 * and a cache key per source. Requests for later pages go to the network only, with no cache key.
 * The unread count request skips fetch and returns the API observable directly.
 */
package com.ai.fly.user

import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.wup.VF.NotificationAmountReq
import com.ai.fly.base.wup.VF.NotificationAmountRsp
import com.ai.fly.base.wup.VF.NotificationListReq
import com.ai.fly.base.wup.VF.NotificationListRsp
import com.ai.fly.user.message.MessageRetrofitApi
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.net.wup.converter.WupResult

import io.reactivex.Observable

import cache.CacheFactory
import response.NotificationResponse

import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = UserServiceInternal::class)
@ProguardKeepClass
class UserServiceInternal : ServiceBackedRepository() {

    private val mMessageApi = getRetrofit(ServerApiType.WUP).create(MessageRetrofitApi::class.java)
    private val mWupCacheFactory: CacheFactory = getCacheFactory(CacheType.WUP)

    /**
     * 获取消息列表
     */
    fun getNotificationList(
        iSrc: Int,
        iOnlyUnread: Int,
        lNextId: Long
    ): Observable<NotificationResponse<NotificationListRsp>> {
        val req = NotificationListReq()
        req.iOnlyUnread = iOnlyUnread
        req.iSrc = iSrc
        req.lNextId = lNextId
        // Only the first page is cached. The key holds iSrc alone, so iSrc 3 gives
        // "getNotificationList_3" whatever iOnlyUnread is.
        return if (lNextId == 0L) {
            val key = String.format("getNotificationList_%d", iSrc)
            var cacheKey = mWupCacheFactory.createCacheKey<NotificationListRsp>(
                NotificationListRsp::class.java,
                key
            )
            fetch(
                FetchPolicy.CACHE_NET,
                cacheKey,
                mMessageApi.getNotificationList(req)
            )
        } else {
            // Paging requests pass a null key, so later pages are neither read from nor written to
            // the cache.
            fetch(
                FetchPolicy.ONLY_NET,
                null,
                mMessageApi.getNotificationList(req)
            )
        }
    }

    /**
     * 获取未读消息
     */
    fun getUnreadMsg(): Observable<WupResult<NotificationAmountRsp>> {
        // No fetch policy applies here, so every call hits the network. The source is the
        // hardcoded value 6 rather than a parameter.
        val req = NotificationAmountReq()
        req.iSrc = 6
        return mMessageApi.getNotificationAmount(req)
    }
}
