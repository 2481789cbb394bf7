package com.yy.bi.videoeditor.interfaces

import android.view.View
import android.view.ViewGroup

/**
 * The host's additions to the editor's output. The renderer's objects are passed untyped.
 */
interface VideoEditorExtension {
    /**
     * Adds the watermark effects to the timeline for a video of duration ms; returns the effects added.
     */
    fun addWatermark(skyTimeline: Any, duration: Int): List<Any>

    /**
     * The watermark button for the player's watermark layout, or null for none.
     */
    fun createButtonView(container: ViewGroup): View?

    fun getMaskList(playerFilterSessionWrapper: Any, mode: Int): List<Int>
}
