/*
 * Checks ConfigManager against MapConfigService, an AppConfigService backed by a map that keeps
 * one change listener per key. A default is read and a callback is added before init, so the test
 * covers a callback registered before any source exists. After init, values are changed in the map
 * and the listener the manager registered is fired by hand, as a config change would fire it. The
 * callback is then removed and the listener fired again.
 */
package com.dralavo.config

import com.dralavo.config.callback.ConfigChangeCallback
import com.yy.mobile.service.AppConfigService
import com.yy.mobile.service.FireBaseConfigChangedCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapConfigService : AppConfigService {
    val values = HashMap<String, String>()
    /**
     * One listener per key: registering again replaces the previous one, and unRegisterKeyChanged
     * drops the key's listener whichever callback is passed.
     */
    val listeners = HashMap<String, FireBaseConfigChangedCallBack>()
    override fun getString(key: String, default: String) = values[key] ?: default
    /**
     * Values are stored as strings and parsed on read. A non-numeric string makes toLong and toInt
     * throw NumberFormatException, and toBoolean is true only for "true" in any case.
     */
    override fun getLong(key: String, default: Long) = values[key]?.toLong() ?: default
    override fun getBoolean(key: String, default: Boolean) = values[key]?.toBoolean() ?: default
    override fun getInt(key: String, default: Int) = values[key]?.toInt() ?: default
    override fun <T> get(key: String, clazz: Class<T>): T? = values[key]?.let { clazz.cast(it) }
    override fun <T> get(key: String, clazz: Class<T>, default: T?): T? = get(key, clazz) ?: default
    override fun registerKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack) {
        listeners[key] = callBack
    }
    override fun unRegisterKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack) {
        listeners.remove(key)
    }
    override fun initConfig() {}
}

class ConfigManagerTest {

    @Test
    fun readsTheSourceWithDefaultsAndTellsCallbacksOfChanges() {
        // Before init, the read falls back to the default.
        assertFalse(ConfigManager.getBoolean("flag", false))
        val seen = ArrayList<String>()
        val callback = object : ConfigChangeCallback {
            override fun keyChanged(value: String) {
                seen.add(value)
            }
        }
        ConfigManager.instance.addChangeCallback("flag", callback)

        val source = MapConfigService()
        ConfigManager.init(source)
        source.values["flag"] = "true"
        source.values["name"] = "x"
        // The !! requires ConfigManager.init to have registered a listener for "flag" on the
        // source. Its callback receives the new value, "true", not the key name.
        source.listeners["flag"]!!.keyChanged("flag")

        assertTrue(ConfigManager.instance.getBoolean("flag", false))
        assertEquals("x", ConfigManager.get("name", String::class.java))
        // A key absent from the source returns the given default "d".
        assertEquals("d", ConfigManager.getConfig("missing", String::class.java, "d"))
        assertEquals(listOf("true"), seen)

        // Once the callback is removed, firing the listener again adds nothing, so seen still
        // holds the single "true".
        ConfigManager.removeCallback("flag", callback)
        source.listeners["flag"]!!.keyChanged("flag")
        assertEquals(listOf("true"), seen)
    }
}
