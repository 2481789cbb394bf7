/*
 * Shares timeline controllers by resource path with a use count. put stores a controller with
 * count one. acquire raises the count and returns the controller if it is still reachable. release
 * lowers the count, and on the last release destroys the timeline and removes the entry.
 */
package com.ai.material.videoeditor3.timeline

import java.lang.ref.WeakReference

object TimelineControllerCache {

    private val cache = HashMap<String, CacheItem>()

    /**
     * The controller is held weakly, so the cache alone does not keep it alive.
     */
    data class CacheItem(val timelineController: WeakReference<TimelineController>, var count :Int)

    fun contains(resPath :String) :Boolean {
        if (cache.containsKey(resPath)){
            if(cache[resPath]?.timelineController != null){
                return true
            }
        }
        return false
    }

    fun release(resPath :String){
        if (!contains(resPath))return
        cache[resPath]?.apply {
            if (count == 1) {
                timelineController.get()?.destroyTimeline()
                cache.remove(resPath)
            }
            else count--
        }
    }

    fun put(resPath :String, controller: TimelineController){
        val cacheItem = CacheItem(WeakReference(controller), 1)
        // Replaces any existing entry for the path and resets its count to one.
        cache[resPath] = cacheItem
    }

    fun acquire(resPath :String) :TimelineController? {
        return cache[resPath]?.run {
            count++
            timelineController.get()
        }
    }
}
