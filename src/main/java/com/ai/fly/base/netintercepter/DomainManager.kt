/*
 * Keeps an in-memory table of host substitutions read from the "domain_map" app config and answers
 * which host should replace a given one. register() loads the table immediately and once more on
 * the first change of that key.
 */
package com.ai.fly.base.netintercepter

import com.google.gson.internal.LinkedTreeMap
import app.keys.KeyChangeListener
import tv.athena.config.manager.AppConfig
import java.util.ArrayList

object DomainManager {
    private val domainList = ArrayList<Domain>()

    fun register() {
        load()
        AppConfig.addCallBack(
            "domain_map",
            object : KeyChangeListener {
                override fun keyChanged(valuse: String) {
                    load()
                    // The listener removes itself after the first change, so changes after that
                    // are not reloaded.
                    AppConfig.removeCallBack("domain_map", this)
                }
            }
        )
    }

    private fun load() {
        val mapList = AppConfig.getConfig(
            "domain_map",
            ArrayList::class.java
        ) as ArrayList<LinkedTreeMap<String, String>>?
        if (!mapList.isNullOrEmpty()) {
            val temp = mutableListOf<Domain>()
            mapList.forEach {
                val set = it.keys
                // Only the first key of each map is used, e.g. {"a.com":"b.com"} becomes
                // Domain("a.com","b.com"). An empty map would make first() throw.
                val pre = set.first()
                temp.add(
                    Domain(
                        pre,
                        it[pre]
                    )
                )
            }
            // The table is replaced only when the config yields a non-empty list. A missing or
            // empty config keeps the previous entries.
            domainList.clear()
            domainList.addAll(temp)
        }
    }

    /**
     * Scans in list order, so the first entry whose preDomain matches and whose target is not
     * blank wins. Otherwise it returns null.
     */
    fun findTargetDomain(preDomainStr: String): String? {
        for (domain in domainList) {
            if (domain.preDomain == preDomainStr) {
                if (!domain.targetDomain.isNullOrBlank()) {
                    return domain.targetDomain
                }
            }
        }
        return null
    }
}
