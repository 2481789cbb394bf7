package com.dralavo.arch.repository;

import cache.CacheKey;
import io.reactivex.Observable;
import io.reactivex.Single;
import response.NotificationResponse;

/**
 * Base of the repositories: combines a network request with a cache entry according to a
 * {@link FetchPolicy}. Failures are not thrown to the subscriber; they come back inside the
 * {@link NotificationResponse} of the side that failed.
 */
public class BaseRepository {

    /**
     * @param cacheKey may be null: then nothing is read from or written to the cache, and a cache
     *                 result carries null data.
     */
    protected <T> Observable<NotificationResponse<T>> fetch(FetchPolicy policy, CacheKey<T> cacheKey, Single<T> net) {
        switch (policy) {
            case ONLY_CACHE:
                return fromCache(cacheKey);
            case CACHE_NET:
                return Observable.concat(fromCache(cacheKey), fromNet(cacheKey, net));
            case ONLY_NET:
            default:
                return fromNet(cacheKey, net);
        }
    }

    private <T> Observable<NotificationResponse<T>> fromCache(CacheKey<T> cacheKey) {
        return Observable.fromCallable(() -> {
            try {
                T data = cacheKey != null ? cacheKey.get() : null;
                return new NotificationResponse<>(DataFrom.Cache, data, null);
            } catch (Exception e) {
                return new NotificationResponse<>(DataFrom.Cache, (T) null, e);
            }
        });
    }

    private <T> Observable<NotificationResponse<T>> fromNet(CacheKey<T> cacheKey, Single<T> net) {
        return net.toObservable()
                .map(data -> {
                    if (cacheKey != null) {
                        cacheKey.put(data);
                    }
                    return new NotificationResponse<>(DataFrom.NET, data, null);
                })
                .onErrorReturn(e -> new NotificationResponse<>(DataFrom.NET, null, e));
    }
}
