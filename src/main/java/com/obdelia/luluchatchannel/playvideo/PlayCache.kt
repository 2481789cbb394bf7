/*
 * Keeps objects in one process-wide map keyed by id; putting null is ignored and leaves any
 * existing entry unchanged.
 */
package com.obdelia.luluchatchannel.playvideo

import java.util.HashMap

object PlayCache {
    private val cache = HashMap<String, Any>()

    fun put(id: String, obj: Any?) {
        obj?.apply {
            cache.put(id, obj)
        }
    }

    fun get(id: String): Any? {
        return cache[id]
    }

    fun remove(id: String) {
        cache.remove(id)
    }
}
