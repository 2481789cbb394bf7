/*
 * Gives repositories two lookups that resolve CommonService through Axis on every call and
 * delegate to it. Subclasses therefore share the Retrofit clients and cache factories that the
 * service holds, and CommonService must be registered before either lookup runs.
 */
package com.ai.fly.base.repository;

import com.ai.fly.base.service.CommonService;

import cache.CacheFactory;

import retrofit2.RetrofitEx;

import tv.athena.core.axis.Axis;

/**
 * Repository base that obtains Retrofit instances and cache factories from {@link CommonService}.
 */
public class ServiceBackedRepository extends com.dralavo.arch.repository.BaseRepository {
    public CacheFactory getCacheFactory(CacheType cacheType) {
        return Axis.Companion.getService(CommonService.class).getCacheFactory(cacheType);
    }

    public RetrofitEx getRetrofit(ServerApiType apiType) {
        return Axis.Companion.getService(CommonService.class).getRetrofit(apiType);
    }
}
