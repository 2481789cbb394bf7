/*
 * Serves server-delivered key-value configuration and tells per-key listeners about changes.
 * Values come from the ConfigMgr built in init, and until then every getter returns its default.
 * getConfigOrDefault parses an entry as JSON through Gson, while getInt and getLong parse it as a
 * number. onRefreshConfigEvent calls the listeners of each key that the event marks as changed for
 * the current bssCode.
 */
package tv.athena.config.manager

import app.log2.LogFacade
import app.keys.KeyChangeListener
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.util.GsonUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 服务端下发的Key-Value形式的配置管理
 *
 */
object AppConfig {
    private const val TAG = "AppConfig"

    /**
     * @param key   key
     * @param clazz clazz
     * @return 具体的配置
     */
    fun <T> getConfig(key: String, clazz: Class<T>): T? {
        return getConfigOrDefault(key, clazz, null)
    }

    /**
     * @param key     key
     * @param clazz   clazz
     * @param orValue defaultValue
     * @return 具体的配置
     */
    fun <T> getConfigOrDefault(key: String, clazz: Class<T>, orValue: T?): T? {
        // Starts from orValue, which comes back unchanged when there is no manager, no map, no
        // entry for key, or when parsing fails; a parse failure is logged, not thrown.
        var value: T? = orValue
        if (configMgr != null) {
            val configMap = configMgr!!.configMap
            if (configMap != null) {
                var tValue: T?
                try {
                    val v = configMap[key]
                    if (v != null) {
                        tValue = GsonUtil.fromJson(v, clazz)
                        value = tValue
                    }
                } catch (e: Exception) {
                    LogFacade.errorWithCause(TAG, "Json Syntax Eception: $key", e)
                }
            }
        }
        return value
    }

    /**
     * 获取配置信息
     *
     * @param key 配置Key
     * @return 配置的Int值
     */
    fun getInt(key: String, def: Int): Int {
        return try {
            // A missing key yields an empty string, whose toInt throws, so absent and non-numeric
            // values both return def; e.g. "42" gives 42 and "4.2" gives def.
            getString(key, "").toInt()
        } catch (e: Throwable) {
            def
        }
    }

    /**
     * 获取配置信息
     *
     * @param key 配置Key
     * @return 配置的Long值
     */
    fun getLong(key: String, def: Long): Long {
        return try {
            // Same fallback as getInt: absent or non-numeric values return def.
            getString(key, "").toLong()
        } catch (e: Throwable) {
            def
        }
    }

    private var configMgr: ConfigMgr? = null

    var bssCode: String = ""
        get() = field

    /**
     * 获取配置信息
     *
     * @param key 配置Key
     * @return 配置的String值
     */
    fun getString(key: String, defVal: String): String {
        var string = defVal
        val map = configMgr?.configMap
        map?.let {
            string = it[key]?.toString() ?: defVal
        }
        return string
    }

    fun init(bssCode: String, baseUrl: String) {
        this.bssCode = bssCode
        val httpService = Axis.getService(IHttpService::class.java)
        // Axis must already supply IHttpService or the !! throws; the host is registered before
        // ConfigMgr is built.
        httpService!!.config().putHost(CONFIG_ENV_HOST_KEY, baseUrl)
        configMgr = ConfigMgr(bssCode)
        Sly.subscribe(this)
    }


    private val CONFIG_ENV_HOST_KEY = "AppConfig_EnvHost_Key"

    /**
     * Lists change only under the AppConfig class lock; a list emptied by removeCallBack stays in
     * the map.
     */
    private val callBackMap = ConcurrentHashMap<String, MutableList<KeyChangeListener>>()
    /**
     * 某一个特定的key对应的回调
     *
     * @param key
     * @param callBack
     */
    fun addCallBack(key: String, callBack: KeyChangeListener) {
        synchronized(AppConfig::class.java) {
            // The first listener for a key creates its list and later ones append, so registering
            // one listener twice makes it fire twice.
            if (callBackMap[key] == null) {

                val list = ArrayList<KeyChangeListener>()
                list.add(callBack)
                callBackMap[key] = list
            } else {
                callBackMap[key]?.add(callBack)
            }

        }
    }

    fun removeCallBack(key: String, callBack: KeyChangeListener) {
        synchronized(AppConfig::class.java) {
            if (callBackMap[key] != null) {
                callBackMap[key]?.remove(callBack)
            }
        }
    }


    @MessageBinding
    public fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        LogFacade.debug(TAG, "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            val list = callBackMap.keys
            for (keyChanged in list) {
                if (changedEvent.hadChanged(bssCode, keyChanged)) {
                    // The copy keeps this loop stable if a listener adds or removes callbacks;
                    // each listener receives the key's current value, or an empty string if the
                    // key is absent.
                    callBackMap[keyChanged]?.toList()?.apply {
                        forEach {
                            it.keyChanged(getString(keyChanged, ""))
                        }
                    }
                }
            }
        }
    }
}
