package com.dralavo.templatemaker.ui

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.templatemaker.TemplateSession
import com.dralavo.templatemaker.TemplateSessionManager
import com.ycloud.api.process.MediaProbe
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.yy.bi.videoeditor.mediapicker.MusicBean
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The state the template maker's panels share (activity scope): its session, the player's play
 * state and the requests of the effect panel (effect, photo, music, auto cut) that the edit panel
 * carries out.
 */
class TemplateMakerViewModel(application: Application) : BaseAndroidViewModel(application) {

    /** The length of the background video, in whole seconds, and its size (0 when it cannot be read). */
    class TemplateInfo(val duration: Int, val width: Int, val height: Int)

    private var session: TemplateSession? = null
    private var templateInfo: TemplateInfo? = null

    /** Whether the preview plays, as the player reports it. */
    val playingState = MutableLiveData<Boolean>()

    /** A play (true) or pause (false) asked for by a panel, for the preview to carry out. */
    val playRequest = MutableLiveData<Boolean>()
    val bgMusic = MutableLiveData<MusicBean?>()
    val addMediaResult = MutableLiveData<Pair<File, Int>>()
    val autoCutClick = MutableLiveData<Boolean>()
    val autoCutState = MutableLiveData<Boolean>()

    /** A downloaded effect the user tapped, to be put on the video. */
    val effectToApply = MutableLiveData<EffectItem>()

    /** An effect whose download the effect panel finished for the user's choice. */
    val selectEffectResult = MutableLiveData<EffectItem>()

    /** The effect on the video now (the lists mark it). */
    val selectedEffect = MutableLiveData<EffectItem>()

    /** The effect the effect panel shows the category of. */
    val currentEffectItem = MutableLiveData<EffectItem>()

    var filterChain: PlayerFilterSessionWrapper? = null
        private set

    /** Takes the session of the id; false when there is none. */
    fun initSession(sessionId: Int): Boolean {
        session = Axis.getService(TemplateSessionManager::class.java)?.getSession(sessionId)
        return session != null
    }

    val templateFile: File
        get() = session?.templateFile ?: File("")

    val bgVideoId: Long
        get() = session?.config?.bgVideoId ?: 0L

    fun getTemplateInfo(): TemplateInfo {
        return templateInfo ?: MediaProbe.getMediaInfo(templateFile.absolutePath, false).let {
            TemplateInfo((it?.duration ?: 0.0).toInt(), it?.width ?: 0, it?.height ?: 0)
        }.also { templateInfo = it }
    }

    fun getEffectConfigs(): List<EffectConfig>? = session?.config?.effectConfigs

    fun isPlaying() = playingState.value == true

    fun play() {
        playRequest.value = true
    }

    fun pause() {
        playRequest.value = false
    }

    /** The player is ready: the session's first effect can be put on now. */
    fun onPlayerPrepared() {
        playingState.value = false
    }

    fun setFilterChain(chain: PlayerFilterSessionWrapper?) {
        filterChain = chain
    }
}
