/*
 * Adds undo and redo of timeline edits to the base player fragment. initTimeline attaches a
 * TimelineRebackList to the timeline, and push records the timeline's saved JSON as a state.
 * Stepping back or forward pauses playback, moves the list, then resumes.
 */
package com.ai.material.pro.playerview

import com.ai.material.videoeditor3.timeline.TimelineRebackList
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig

/**
 * 用于retry 回退
 */
class VideoPlayerProFragment: VideoPlayerFragment() {

    val rebackList = TimelineRebackList()

    fun giveupWork(){
        rebackList.setCursor(0)
    }

    override fun initTimeline(
        json: SkyTimelineJSON?,
        config: TimelineConfig?,
        inputResPath: String
    ) {
        super.initTimeline(json, config, inputResPath)
        rebackList.attachTimeline(timeline)
    }

    fun push(){
        val json = timeline.timeline.saveToJson()
        rebackList.recordState(json)
    }

    fun resetToPrevious(){
        pause()
        rebackList.undo()
        resume()
    }

    fun resetToNext(){
        pause()
        rebackList.redo()
        resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
