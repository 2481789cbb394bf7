/*
 * Splits the player's surface into three listeners by concern: building and editing the timeline's
 * tracks and effects, reading its times, and exporting plus toggling the player's controls. A
 * screen can hold only the listener it needs.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.view.View
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import export.ExportCallback
import java.io.File

/**
 * What the editor screens ask of the preview player (VideoPlayerFragment): its timeline, its
 * times and its output.
 */
interface PlayerCallbacks {

    /** The timeline the player shows and the edits made to it. */
    interface PlayerStateListener {
        fun initTimeline(skyTimelineJSON: SkyTimelineJSON?, timelineConfig: TimelineConfig?, inputResPath: String)

        /**
         * The returned SkyEffect is the type that removeFilter takes and findFilterByName returns,
         * so a filter added here can be found and removed later.
         */
        fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect?

        fun removeFilter(filter: SkyEffect?)

        fun findFilterByName(name: String?): SkyEffect?

        fun reloadFilterByNames(
            modification: Modification,
            modificationCollector: ModificationCollector,
            propertyMap: Map<String, UIInfoConf?>?
        )

        /**
         * Unlike reloadFilterByNames, it takes only the Modification, with no collector or
         * property map.
         */
        fun reloadSkyResByNames(modification: Modification)

        fun appendAudioTrack(): SkyAudioTrack?

        fun appendVideoTrack(): SkyVideoTrack?

        fun findTrackByName(name: String): SkyTrack?

        fun removeTrack(track: SkyTrack)

        /**
         * Returns a non-null Int, while getTracks may return null, so this is the null-free way to
         * count tracks.
         */
        fun numberOfTracks(): Int

        fun getTracks(): Array<SkyTrack>?
    }

    /** Times of the timeline, in ms. */
    interface PlayerProgressListener {
        fun getCurrentTimeMs(): Long

        /**
         * Timeline, video and audio durations are separate values and need not be equal.
         */
        fun getTimeLineDurationMs(): Long

        fun getVideoDurationMs(): Long

        fun getAudioDurationMs(): Long
    }

    /** The finished video and the player's controls. */
    interface PlayerCompletionListener {
        /**
         * Matches VideoPlayerViewModel.exportVideo minus the SkyTimeline argument, so the
         * implementer supplies the timeline; exportCallback may be null.
         */
        fun exportVideo(file: File, encodingParams: SkyEncodingParams, isTestExport: Boolean, exportCallback: ExportCallback?)

        fun cancelExport()

        fun setEnablePlayButton(enable: Boolean)

        fun setEnableTouchToPause(enable: Boolean)

        /**
         * onClickListener is nullable, so the button can be made visible with no click handler.
         */
        fun setWatermarkBtnVisible(visible: Boolean, onClickListener: View.OnClickListener?)
    }
}
