package com.ai.fly.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Moment lists handed from one screen to the next under an id, instead of through the Intent, which
 * a long list would overflow; the receiver reads the list back with the id and drops it when done.
 */
object MomentCacheUtil {

    private val lists = ConcurrentHashMap<String, List<*>>()

    @JvmStatic
    fun register(id: String, list: List<*>) {
        lists[id] = ArrayList(list)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(id: String): ArrayList<T>? = (lists[id] as? List<T>)?.let { ArrayList(it) }

    @JvmStatic
    fun unRegister(id: String) {
        lists.remove(id)
    }
}
