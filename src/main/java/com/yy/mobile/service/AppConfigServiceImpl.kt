package com.yy.mobile.service

import app.keys.KeyChangeListener
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

/**
 * [AppConfigService] over the app's own config server ([AppConfig]); AppConfig.init must have run
 * for values to arrive, until then every getter returns its default.
 */
class AppConfigServiceImpl : AppConfigService {

    /** The AppConfig listener standing for each registered callback, to remove it again. */
    private val listeners = HashMap<Pair<String, FireBaseConfigChangedCallBack>, KeyChangeListener>()

    override fun getString(key: String, default: String): String = AppConfig.getString(key, default)

    override fun getLong(key: String, default: Long): Long = AppConfig.getLong(key, default)

    override fun getBoolean(key: String, default: Boolean): Boolean =
        AppConfig.getConfigOrDefault(key, Boolean::class.javaObjectType, default) ?: default

    override fun getInt(key: String, default: Int): Int = AppConfig.getInt(key, default)

    override fun <T> get(key: String, clazz: Class<T>): T? = AppConfig.getConfig(key, clazz)

    override fun <T> get(key: String, clazz: Class<T>, default: T?): T? =
        AppConfig.getConfigOrDefault(key, clazz, default)

    override fun registerKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack) {
        val listener = object : KeyChangeListener {
            // AppConfig passes the new value; the callback is told the key.
            override fun keyChanged(value: String) {
                callBack.keyChanged(key)
            }
        }
        synchronized(listeners) {
            if (listeners.containsKey(key to callBack)) return
            listeners[key to callBack] = listener
        }
        AppConfig.addCallBack(key, listener)
    }

    override fun unRegisterKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack) {
        val listener = synchronized(listeners) { listeners.remove(key to callBack) } ?: return
        AppConfig.removeCallBack(key, listener)
    }

    /** Fetches the config from the server now. */
    override fun initConfig() {
        Sly.postMessage(RefreshConfigEvent())
    }
}
