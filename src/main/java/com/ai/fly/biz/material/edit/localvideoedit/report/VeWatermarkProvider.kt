/*
 * Supplies video editor hooks for an export watermark, a button view and a mask list. addWatermark
 * adds one text watermark effect to a SkyTimeline, switches its location value every six seconds
 * and returns it in a list. Input that is not a SkyTimeline, or a failed addEffect, gives an empty
 * list. getMaskList likewise answers only for a PlayerFilterSessionWrapper.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.utils.MaskUtil
import com.bi.basesdk.AppService
import com.dralavo.commonutil.util.PrefUtils
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.yy.bi.videoeditor.interfaces.VideoEditorExtension
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyCurve
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline
import app.log2.LogFacade
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class VeWatermarkProvider : VideoEditorExtension {
    companion object DefaultsHolder

    override fun addWatermark(skyTimeline: Any, duration: Int): List<Any> {
        return if (skyTimeline is SkyTimeline) {
             buildWatermarkEffects(skyTimeline, duration)
        } else {
            ArrayList()
        }
    }

    override fun createButtonView(container: ViewGroup): View? {
        val context = container.context
        // The view is inflated with attachToRoot false, so the caller adds it to the container
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.mvmaker_video_editor_btn_view, container, false)
    }

    override fun getMaskList(playerFilterSessionWrapper: Any, mode: Int): List<Int> =
        if (playerFilterSessionWrapper is PlayerFilterSessionWrapper) {
            // The !! throws if no LoginService is registered with Axis.
            MaskUtil.getInstance().getMaskList(playerFilterSessionWrapper, RuntimeInfo.appContext, Axis.getService(LoginService::class.java)!!.uid.toString(), mode)
        } else {
            ArrayList()
        }


    private fun buildWatermarkEffects(timeline: SkyTimeline, duration: Int): ArrayList<SkyEffect> {
        val list = ArrayList<SkyEffect>()

        val watermarkPath = MaskUtil.getInstance().getWatermarkPath(RuntimeInfo.appContext)
        val appService = Axis.getService(AppService::class.java)
        appService?.appName()

        val materialId = PrefUtils.getString("key_material_id", "")
        // A blank or missing material id gives an empty watermark text instead of a bare "Search
        // ID:" label.
        val watermarkText = if (materialId.isNullOrBlank()) "" else "Search ID:$materialId"
        LogFacade.info("VeWatermarkImpl", "export addWatermark: $watermarkText")

        val descriptor = SkyEffectDescriptor()
        descriptor.effectClassName = SkyApi.OrangeEffectClassName
        // The effect loads from the watermark path, and the "0:Text" entry inside ofParam carries
        // the search id text.
        descriptor.params = HashMap<String, Any?>().apply {
            put("effectPath", watermarkPath)
            put("type", 1)
            put("ofParam", HashMap<String, Any?>().apply {
                put("0:Text", watermarkText)
            })
        }
        val effect = timeline.addEffect(descriptor)
        if (effect == null) {
            LogFacade.fatal("VeWatermarkImpl", "添加水印失败，skyFilter=null")
            return list
        }

        val skyCurve = SkyCurve()

        // Switch the watermark corner every 6 seconds over the whole duration
        var time = 0
        var isLeftTopCorner = true
        // Keys fall every 6000 ms, with duration compared in the same milliseconds, and the value
        // alternates between 0 and 3. For example, duration 13000 gives keys at 0s (0), 6s (3) and
        // 12s (0), and the loop stops once time reaches 18000. A duration of 0 or less still gets
        // the single key at 0.
        while (true) {
            skyCurve.addKey(time / 1000.0, if (isLeftTopCorner) 0 else 3)
            LogFacade.info("VeWatermarkImpl", "export addWatermark: time=$time, isLeftTopCorner=$isLeftTopCorner")
            isLeftTopCorner = !isLeftTopCorner
            time += 6000
            if (time > duration) break
        }

        // The curve drives "/ofParam/0:Location", so the watermark's location value follows the
        // keys set above.
        effect.setParamCurve("/ofParam/0:Location", skyCurve)
        list.add(effect)
        return list
    }

}
