package com.dralavo.config

import com.dralavo.config.callback.ConfigChangeCallback
import com.yy.mobile.service.AppConfigService
import com.yy.mobile.service.FireBaseConfigChangedCallBack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Remote config access for the app: values are read from the [AppConfigService] given to [init];
 * until then, and for keys it does not have, every getter returns its default. Callbacks
 * registered per key are told the key's new value when the source reports a change.
 */
object ConfigManager {

    val instance: ConfigManager
        get() = this

    @Volatile
    private var source: AppConfigService? = null

    private val callbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<ConfigChangeCallback>>()

    /** One listener per key on the source; it passes the new value to the key's callbacks. */
    private val sourceListeners = HashMap<String, FireBaseConfigChangedCallBack>()

    /** Sets the config source; keys that already have callbacks start listening to it. */
    fun init(service: AppConfigService) {
        synchronized(callbacks) {
            source = service
            for (key in callbacks.keys) {
                listen(service, key)
            }
        }
    }

    fun <T> getConfig(key: String, clazz: Class<T>): T? = source?.get(key, clazz)

    fun <T> getConfig(key: String, clazz: Class<T>, default: T?): T? =
        source?.get(key, clazz, default) ?: default

    fun <T> getDefConfig(key: String, clazz: Class<T>): T? = getConfig(key, clazz)

    fun <T> getObject(key: String, clazz: Class<T>): T? = getConfig(key, clazz)

    fun <T> get(key: String, clazz: Class<T>): T? = getConfig(key, clazz)

    fun getBoolean(key: String, default: Boolean): Boolean = source?.getBoolean(key, default) ?: default

    fun addChangeCallback(key: String, callback: ConfigChangeCallback) {
        synchronized(callbacks) {
            val list = callbacks.getOrPut(key) { CopyOnWriteArrayList() }
            if (!list.contains(callback)) {
                list.add(callback)
            }
            source?.let { listen(it, key) }
        }
    }

    fun removeChangeCallback(key: String, callback: ConfigChangeCallback) {
        synchronized(callbacks) {
            callbacks[key]?.remove(callback)
        }
    }

    fun addConfigChangeCallback(key: String, callback: ConfigChangeCallback) = addChangeCallback(key, callback)

    fun removeConfigChangeCallback(key: String, callback: ConfigChangeCallback) = removeChangeCallback(key, callback)

    fun addCallback(key: String, callback: ConfigChangeCallback) = addChangeCallback(key, callback)

    fun removeCallback(key: String, callback: ConfigChangeCallback) = removeChangeCallback(key, callback)

    private fun listen(service: AppConfigService, key: String) {
        if (sourceListeners.containsKey(key)) {
            return
        }
        val listener = object : FireBaseConfigChangedCallBack {
            override fun keyChanged(key: String) {
                val value = service.getString(key, "")
                callbacks[key]?.forEach { it.keyChanged(value) }
            }
        }
        sourceListeners[key] = listener
        service.registerKeyChanged(key, listener)
    }
}
