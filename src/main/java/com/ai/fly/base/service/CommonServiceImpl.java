package com.ai.fly.base.service;

import android.text.TextUtils;

import com.ai.fly.base.R;
import com.ai.fly.base.netintercepter.DomainRetryInterceptor;
import com.ai.fly.base.report.ReportHelper;
import com.ai.fly.base.repository.BaseUserIdProvider;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.GsonCacheFactory;
import com.ai.fly.base.repository.JceCacheFactory;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.repository.ServiceBackedRepository;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.login.LoginService;
import com.ai.fly.utils.AppConfig2;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.EnvUtils;
import com.dralavo.commonutil.util.PrefUtils;
import com.dralavo.net.wup.converter.UserIdProvider;
import com.dralavo.net.wup.converter.WupConverterFactory;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;
import com.yy.mobile.http.HostInterceptor;

import io.reactivex.Single;

import cache.CacheFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Invocation;
import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * Implements CommonService as one registered service. Its constructor builds a single OkHttp
 * client and five Retrofit clients on top of it, choosing staging or production base URLs from the
 * test-environment flag, and getRetrofit hands the clients out by ServerApiType. The debug
 * country, language and device-quality overrides are loaded from preferences at construction and
 * kept in fields. The getters use an override when it is set and otherwise fall back to
 * AppConfig2. PHP interceptors registered at runtime run inside the common client, but only for
 * requests that are not WUP calls.
 */
@ServiceRegister(serviceInterface = CommonService.class)
public class CommonServiceImpl extends ServiceBackedRepository implements CommonService {

    /**
     * Default app name, used until setAppName replaces it.
     */
    public String appName = "bfly";

    public RetrofitEx phpRetrofit;

    public RetrofitEx wupRetrofit;

    public RetrofitEx phpReportRetrofit;
    public RetrofitEx wupReportRetrofit;
    public RetrofitEx locationRetrofit;

    public OkHttpClient commonOkHttpClient;

    /**
     * These three override fields hold empty strings when unset. Their getters treat null or empty
     * as "no override" and fall back to AppConfig2.
     */
    public String debugCountry;

    public String debugLanguage;

    public String debugDeviceQuality;

    public CacheFactory gsonCacheFactory;

    public CacheFactory jceCacheFactory;

    /**
     * Set only through setDebugDeviceId. While it is null or empty, getGuid returns
     * AppConfig2.getGuid.
     */
    public String deviceId;

    /**
     * Interceptors run in registration order. addPhpHttpClientInterceptor keeps duplicates out.
     */
    public List<PhpHttpInterceptor> phpInterceptors = new ArrayList<>();

    /**
     * A single instance that every getUserId call overwrites and returns, so all callers hold the
     * same object and see later updates.
     */
    public UserId cachedUserId = new UserId();

    /**
     * Passed to both WUP converter factories. It returns the login service's user id, or null when
     * no LoginService is available.
     */
    public UserIdProvider userIdProvider = new BaseUserIdProvider<UserId>() {
        @Override
        public UserId provideUserId() {
            LoginService loginService = Axis.Companion.getService(LoginService.class);
            if (loginService != null) {
                return loginService.getUserId();
            } else {
                return null;
            }
        }
    };

    public CommonServiceImpl() {
        // The test environment selects staging hosts for the PHP, WUP and location clients. The
        // two report clients always use the fixed production hosts.
        boolean isDebug = EnvUtils.isTestEnv();
        String baseUrl = isDebug ? "https://staging-php.example" : defaultPhpHost();
        String wupBaseUrl = isDebug ? "https://staging-wup.example" : defaultWupHost();
        String locationBaseUrl = isDebug ? "https://staging-location.example" : "https://location.example";

        // The overrides must be read here, before any request, because getLanguage, getCountry and
        // getDeviceModel consult these fields directly.
        debugCountry = PrefUtils.getString(R.string.pre_key_debug_country, "");
        debugLanguage = PrefUtils.getString(R.string.pre_key_debug_language, "");
        debugDeviceQuality = PrefUtils.getString(R.string.pre_key_debug_device_quality, "");

        // OkHttp runs application interceptors in the order they are added, so registered PHP
        // interceptors act after DomainRetryInterceptor and before HostInterceptor. The connect,
        // read and write timeouts are all 30 seconds.
        OkHttpClient.Builder defaultHttpClientBuilder = new OkHttpClient.Builder()
              .addInterceptor(new DomainRetryInterceptor())
                .addInterceptor(this::applyPhpInterceptors)
                .addInterceptor(new HostInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // The listener is installed on the builder before build, because a built OkHttpClient
        // cannot be changed and would not carry it.
        ReportHelper.INSTANCE.installEventListener(defaultHttpClientBuilder);

        // All five Retrofit clients share this client, so its interceptors, timeouts and listener
        // apply to every request they make.
        commonOkHttpClient = defaultHttpClientBuilder.build();

        // The PHP, PHP report and location clients decode with Gson. The two WUP clients use
        // WupConverterFactory instead.
        phpRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();


        phpReportRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://php.example")
                .build();


        // The WUP clients pass "vfui" and userIdProvider to the WUP converter; the two clients
        // differ only in base URL.
        wupRetrofit = new RetrofitEx.Builder()
              .addConverterFactory(WupConverterFactory.create("vfui", userIdProvider))
                .client(commonOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(wupBaseUrl)
                .build();

        wupReportRetrofit = new RetrofitEx.Builder()
              .addConverterFactory(WupConverterFactory.create("vfui", userIdProvider))
                .client(commonOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://wup.example")
                .build();

        locationRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(locationBaseUrl)
                .build();

        // Both cache factories are bound to the application context from RuntimeContext.
        gsonCacheFactory = new GsonCacheFactory(RuntimeContext.getApplication());
        jceCacheFactory = new JceCacheFactory(RuntimeContext.getApplication());

    }

    // Runs the registered PHP interceptors only for calls that are not WUP calls
    private Response applyPhpInterceptors(Interceptor.Chain interceptorChain) throws IOException {
        // Calls without a WupServant and a WupFunction are treated as PHP calls. invocation is
        // null for requests not created by Retrofit, which are treated the same way.
        Interceptor.Chain chainOut = interceptorChain;
        Invocation invocation = chainOut.request().tag(Invocation.class);
        WupServant callModule = invocation == null ? null : invocation.method().getAnnotation(WupServant.class);
        WupFunction call = invocation == null ? null : invocation.method().getAnnotation(WupFunction.class);

        if (callModule == null || call == null) {
            if (phpInterceptors != null && phpInterceptors.size() > 0) {
                for (PhpHttpInterceptor interceptor : phpInterceptors) {
                    // Each interceptor receives the chain returned by the one before it. A null
                    // return keeps the current chain.
                    Interceptor.Chain out = interceptor.intercept(chainOut);
                    if (null != out) {
                        chainOut = out;
                    }
                }
            }
        }

        // Exactly one proceed happens here, on the chain the loop ended with. For a WUP request,
        // that is the untouched original chain.
        return chainOut.proceed(chainOut.request());
    }

    @Override
    public String getHeaderDwOs() {
        return "adr";
    }

    @Override
    public void addPhpHttpClientInterceptor(PhpHttpInterceptor interceptor) {
        // Null is ignored, and so is an interceptor the list already contains by equals. Adding
        // the same one twice therefore does not make it run twice per request.
        if (interceptor != null && !phpInterceptors.contains(interceptor)) {
            phpInterceptors.add(interceptor);
        }
    }

    @Override
    public String getVersion() {
        return AppConfig2.getVersion();
    }

    @Override
    public String getLanguage() {
        // For example, debugLanguage "" returns AppConfig2.getLanguage(), while "fr" returns "fr".
        return TextUtils.isEmpty(debugLanguage) ? AppConfig2.getLanguage() : debugLanguage;
    }

    @Override
    public String getCountry() {
        return TextUtils.isEmpty(debugCountry) ? AppConfig2.getCountry() : debugCountry;
    }

    @Override
    public String getDebugCountry() {
        return debugCountry;
    }

    @Override
    public Single<Boolean> setDebugCountry(String countryCode) {
        // The field update and the preference write both run inside map, so nothing changes until
        // the Single is subscribed, and it then emits true. A null argument fails at Single.just
        // before anything is stored.
        return Single.just(countryCode).map(country -> {
            debugCountry = country;
            PrefUtils.putString(R.string.pre_key_debug_country, country);
            return true;
        });
    }

    @Override
    public Single<Boolean> setDebugLanguage(String code) {
        // Uses the same deferred pattern as setDebugCountry, here for the language override and
        // its preference key.
        return Single.just(code).map(language -> {
            debugLanguage = language;
            PrefUtils.putString(R.string.pre_key_debug_language, language);
            return true;
        });
    }

    @Override
    public Single<Boolean> setDebugDeviceQuality(String quality) {
        // Uses the same deferred pattern, here for the device-quality override, which
        // getDeviceModel returns in place of the real model.
        return Single.just(quality).map(deviceQuality -> {
            debugDeviceQuality = deviceQuality;
            PrefUtils.putString(R.string.pre_key_debug_device_quality, deviceQuality);
            return true;
        });
    }

    @Override
    public String getDebugDeviceQuality() {
        return debugDeviceQuality;
    }

    @Override
    public String getDebugLanguage() {
        return debugLanguage;
    }

    @Override
    public String getDeviceModel() {
        // When a debug quality such as "low" is set, it replaces AppConfig2.getDeviceModel() in
        // the result.
        return TextUtils.isEmpty(debugDeviceQuality) ? AppConfig2.getDeviceModel() : debugDeviceQuality;
    }

    @Override
    public String getGuid() {
        return TextUtils.isEmpty(deviceId) ? AppConfig2.getGuid() : deviceId;
    }

    @Override
    public String getUA() {
        return AppConfig2.getUA();
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * 设置开发环境设备识别ID
     *
     */
    @Override
    public void setDebugDeviceId(String deviceId) {
        // Unlike the other debug setters, this one writes no preference, so the id lasts only as
        // long as this instance.
        this.deviceId = deviceId;
    }

    @Override
    public UserId getUserId() {
        // lUid is reset to 0 on every call.
        cachedUserId.lUid = 0;
        // Country comes through the registered CommonService, so a debug country applies. An empty
        // result falls back to AppConfig2.
        String country = Axis.Companion.getService(CommonService.class).getCountry();
        cachedUserId.sCountry = TextUtils.isEmpty(country) ? AppConfig2.getCountry() : country;
        // The version field carries the user agent string, not getVersion.
        cachedUserId.sVersion = AppConfig2.getUA();
        cachedUserId.sGuid = resolveGuid();
        // Language comes straight from the language-code preference, not from getLanguage, so the
        // debug language does not apply here.
        cachedUserId.sLang = PrefUtils.getString(R.string.pre_key_language_code, "");

        return cachedUserId;
    }

    /**
     * 获取安装的GUID
     * 如果设置了调试的guid，则用调试的
     * 否则用正常的流程获取
     *
     */
    public final String resolveGuid() {
        // Goes through the registered CommonService, whose getGuid prefers the debug device id. An
        // empty result falls back to AppConfig2.getGuid.
        String debugGuid = Axis.Companion.getService(CommonService.class).getGuid();
        return TextUtils.isEmpty(debugGuid) ? AppConfig2.getGuid() : debugGuid;
    }

    @Override
    public OkHttpClient getCommonOkHttpClient() {
        return commonOkHttpClient;
    }

    @Override
    public RetrofitEx getRetrofit(ServerApiType apiType) {
        // Any type not matched below, including null, gets the PHP client.
        if (ServerApiType.PHP == apiType) {
            return phpRetrofit;
        } else if (ServerApiType.WUP == apiType) {
            return wupRetrofit;
        } else if (ServerApiType.LOCATION == apiType) {
            return locationRetrofit;
        }else if (ServerApiType.WUP_REPORT == apiType) {
            return wupReportRetrofit;
        } else if (ServerApiType.PHP_REPORT == apiType) {
            return phpReportRetrofit;
        } else
            return phpRetrofit;
    }

    @Override
    public CacheFactory getCacheFactory(CacheType cacheType) {
        // Only JSON maps to the Gson factory. Every other value, including null, gets the Jce
        // factory.
        if (cacheType == CacheType.JSON)
            return gsonCacheFactory;
        else
            return jceCacheFactory;
    }

    /**
     * These production hosts are used when the test-environment flag is off.
     */
    public static String defaultPhpHost() {
        return "https://php.example";
    }

    public static String defaultWupHost() {
        return "https://wup.example";
    }
}
