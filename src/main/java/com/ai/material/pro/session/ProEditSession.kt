package com.ai.material.pro.session

import app.log2.LogFacade
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.ProEditExportParam
import com.ai.material.pro.bean.ProSessionConfig
import com.ai.material.pro.util.EffectDataParser
import com.ai.material.videoeditor3.timeline.TimelineController
import com.dralavo.commonutil.util.ZipUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyTrack
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One pro edit of a template folder: the effects the user adds, each unpacked into the session's
 * work space and rendered on a video track of its own (named by [EffectWrapper.skyEffectTrackId])
 * whose OrangeFilter effect carries the effect's position as parameters.
 */
class ProEditSession(val sessionId: Int, private val inputResourcePath: String) {

    companion object {
        private const val TAG = "ProEditSession"
        private const val EFFECT_FILE = "effect0.ofeffect"
    }

    /** An effect as kept in customeffects.conf; its folder is relative to the effect root. */
    private class SavedEffect(
        val item: EffectItem,
        val inputType: Int,
        val inputPath: String?,
        val cutoutStatus: Int,
        val effectDir: String?,
        val trackId: String?,
        val outer: EffectWrapper.TransformInfo?,
        val inner: EffectWrapper.TransformInfo?,
    )

    private lateinit var workSpace: SessionWorkSpace
    private var config: ProSessionConfig? = null
    private val effects = CopyOnWriteArrayList<EffectContext>()
    private val gson = Gson()

    val allEffects: List<EffectContext>
        get() = ArrayList(effects)

    /** 0 when the template folder exists, -1 otherwise. */
    fun open(config: ProSessionConfig): Int {
        val root = File(inputResourcePath)
        if (!root.isDirectory) {
            LogFacade.info(TAG, "open: no template folder $inputResourcePath")
            return -1
        }
        this.config = config
        workSpace = SessionWorkSpace(inputResourcePath)
        return 0
    }

    fun close() {
        effects.clear()
    }

    fun getEffectContext(trackId: String?): EffectContext? =
        trackId?.let { id -> effects.firstOrNull { it.wrapper.skyEffectTrackId == id } }

    /** Unpacks the effect, puts it on a new top track and emits what was added. */
    fun addEffect(timeline: TimelineController, config: EffectConfig): Observable<EffectContext> =
        Observable.fromCallable {
            val dir = workSpace.addEffectPacket(requireNotNull(config.item) { "a pro effect needs its effect item" })
            val context = EffectContext(config, putOnTimeline(timeline.timeline, dir, config, null))
            effects.add(context)
            context
        }

    /** Takes the effect's track off the timeline and deletes its unpacked files. */
    fun removeEffect(timeline: TimelineController, wrapper: EffectWrapper) {
        findTrack(timeline.timeline, wrapper.skyEffectTrackId)?.let { timeline.timeline.removeTrack(it) }
        effects.removeAll { it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId }
        workSpace.removeEffectPacket(wrapper.effectDir)
    }

    fun removeEffects(timeline: TimelineController, wrappers: List<EffectWrapper>) {
        wrappers.forEach { removeEffect(timeline, it) }
    }

    /** Writes the wrapper's layer position into its effect; false when its track is gone. */
    fun updateEffectTransform(timeline: TimelineController, wrapper: EffectWrapper?): Boolean {
        wrapper ?: return false
        val effect = findTrack(timeline.timeline, wrapper.skyEffectTrackId)?.effects?.firstOrNull() ?: return false
        effect.updateParams(HashMap(effect.params).also { putTransform(it, wrapper) })
        return true
    }

    /**
     * Moves the effect's track above the others: the renderer draws later tracks on top, so the
     * track is made again at the end with the same effect.
     */
    fun moveProTrack(timeline: TimelineController, trackId: String?): Boolean {
        val sky = timeline.timeline
        val track = findTrack(sky, trackId) ?: return false
        if (sky.tracks.last() === track) return true
        val effect = track.effects.firstOrNull() ?: return false
        sky.removeTrack(track)
        addTrack(sky, trackId!!, effect.params)
        return true
    }

    /** Puts back the effects customeffects.conf holds whose files are still there. */
    fun restoreCustomEffect(timeline: SkyTimeline) {
        val file = workSpace.getCustomEffectsConfigFile()
        if (!file.isFile) return
        val saved: List<SavedEffect> = try {
            gson.fromJson(file.readText(), object : TypeToken<List<SavedEffect>>() {}.type)
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "restoreCustomEffect: unreadable ${file.path}", e)
            return
        }
        saved.forEach { s ->
            val dir = workSpace.getEffectAbsolutePath(s.effectDir)
            if (dir == null || !File(dir, EFFECT_FILE).isFile || getEffectContext(s.trackId) != null) return@forEach
            val config = EffectConfig.Builder().setEffectItem(s.item).setInputType(s.inputType)
                .setInputPath(s.inputPath).setCutoutStatus(s.cutoutStatus).build()
            val wrapper = putOnTimeline(timeline, dir, config, s)
            effects.add(EffectContext(config, wrapper))
        }
    }

    /** Writes the session's effects to customeffects.conf. */
    fun saveCustomEffect(): Boolean = try {
        workSpace.getCustomEffectsConfigFile().writeText(effectsJson())
        true
    } catch (e: Exception) {
        LogFacade.errorWithCause(TAG, "saveCustomEffect failed", e)
        false
    }

    /** Zips the template folder with its effects into the cache; null when that fails. */
    fun zipProMaterialPkg(): String? {
        val zip = File(workSpace.segmentCacheDir.parentFile, "pro_material_${sessionId}_${System.currentTimeMillis()}.zip")
        return if (ZipUtils.zipDir(workSpace.rootDir, zip)) zip.absolutePath else null
    }

    /**
     * Saves the effects and the timeline beside the template, zips them and returns what the
     * upload needs (the made video's path is added by the caller).
     */
    fun exportSaveConfAndZip(timeline: TimelineController): ProEditExportParam {
        if (!saveCustomEffect()) throw IllegalStateException("cannot write ${workSpace.getCustomEffectsConfigFile()}")
        workSpace.getSkyTimelineJsonFile().writeText(timeline.timeline.saveToJson(workSpace.rootDir.absolutePath))
        val zip = zipProMaterialPkg() ?: throw IllegalStateException("cannot zip ${workSpace.rootDir}")
        return ProEditExportParam(
            code = 0,
            materialId = config?.materialId,
            patternId = config?.patternId,
            config = effectsJson(),
            minVersion = effects.maxOfOrNull { it.wrapper.ofVersion }?.toString(),
            proMaterialLocalPath = zip,
        )
    }

    private fun effectsJson(): String = gson.toJson(effects.map {
        SavedEffect(
            it.config.item!!, it.config.inputType, it.config.inputPath, it.config.cutoutStatus,
            workSpace.getEffectRelativePath(it.wrapper.effectDir), it.wrapper.skyEffectTrackId,
            it.wrapper.outerTransformInfo, it.wrapper.innerTransformInfo
        )
    })

    private fun putOnTimeline(timeline: SkyTimeline, dir: File, config: EffectConfig, saved: SavedEffect?): EffectWrapper {
        val videoParams = timeline.videoParams
        val wrapper = EffectDataParser().parse(
            dir.absolutePath, (timeline.duration * 1000).toInt(), videoParams?.width ?: 0, videoParams?.height ?: 0
        )
        wrapper.skyEffectTrackId = saved?.trackId ?: "pro_${dir.name}"
        saved?.outer?.let { wrapper.outerTransformInfo = it }
        saved?.inner?.let { wrapper.innerTransformInfo = it }
        val params = HashMap<String, Any?>()
        params["type"] = 7
        params["effectPath"] = File(dir, EFFECT_FILE).absolutePath
        params["useTrackLayoutAndTransform"] = true
        if (config.inputType == 1) {
            val image = config.inputPath ?: workSpace.getImageAbsolutePath(dir.absolutePath, config.item?.inputList)
            if (image != null && File(image).isFile) params["inputList"] = listOf(mapOf("filePath" to image))
        }
        putTransform(params, wrapper)
        findTrack(timeline, wrapper.skyEffectTrackId)?.let { timeline.removeTrack(it) }
        addTrack(timeline, wrapper.skyEffectTrackId!!, params)
        return wrapper
    }

    private fun addTrack(timeline: SkyTimeline, trackId: String, params: Map<String, Any?>): SkyEffect {
        val track = timeline.appendVideoTrack()
        track.name = trackId
        val descriptor = SkyEffectDescriptor()
        descriptor.effectClassName = SkyApi.OrangeEffectClassName
        descriptor.params = HashMap(params)
        return track.addEffect(descriptor).also { it.name = trackId }
    }

    /** The layer positions as the template's init params: x and y as fractions of the video, scale, rotation. */
    private fun putTransform(params: MutableMap<String, Any?>, wrapper: EffectWrapper) {
        fun list(t: EffectWrapper.TransformInfo) = listOf(
            t.x / wrapper.bgVideoWidth.coerceAtLeast(1), t.y / wrapper.bgVideoHeight.coerceAtLeast(1), t.scale, t.rotate
        )
        wrapper.outerTransformInfo?.let { params["outerTransform"] = list(it) }
        wrapper.innerTransformInfo?.let { params["innerTransform"] = list(it) }
    }

    private fun findTrack(timeline: SkyTimeline, trackId: String?): SkyTrack? =
        trackId?.let { id -> timeline.tracks.firstOrNull { it.name == id } }
}
