/*
 * Declares the shared service for request metadata: version, language, country, device model,
 * GUID, user agent and user id. It also covers debug overrides that can be set and read back, the
 * common OkHttp client, a Retrofit client per server API type, a cache factory per cache type, and
 * registration of PHP request interceptors.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.UserId;

import io.reactivex.Single;

import cache.CacheFactory;

import okhttp3.OkHttpClient;

import retrofit2.RetrofitEx;

/**
 * <p> 通用的基本的服务 </p>
 *
 */
@Keep
public interface CommonService {

    String getHeaderDwOs();

    String getVersion();

    String getLanguage();

    String getCountry();

    String getDebugCountry();

    OkHttpClient getCommonOkHttpClient();

    RetrofitEx getRetrofit(ServerApiType apiType);

    CacheFactory getCacheFactory(CacheType cacheType);

    /**
     * In the implementation, interceptors added here join the list that the common client runs for
     * requests that are not WUP calls.
     */
    void addPhpHttpClientInterceptor(PhpHttpInterceptor interceptor);

    String getDeviceModel();

    /**
     * 获取 User Agent 头
     *
     */
    String getUA();

    void setAppName(String appName);

    Single<Boolean> setDebugCountry(String country);

    Single<Boolean> setDebugLanguage(String language);

    /**
     * 设置 开发环境 设备质量 模拟
     */
    Single<Boolean> setDebugDeviceQuality(String quality);

    String getDebugDeviceQuality();

    String getDebugLanguage();

    String getGuid();

    String getAppName();

    void setDebugDeviceId(String devicdeId);

    /**
     * 获取用户 ID
     */
    UserId getUserId();

    interface CommonServiceTag {
    }
}
