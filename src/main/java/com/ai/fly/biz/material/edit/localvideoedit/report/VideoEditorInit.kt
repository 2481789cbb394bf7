/*
 * Wires the app's toast, crash reporting, statistics, cache path, input interception and server AI
 * implementations into the template editor's VideoEditorAPI, then registers the pro editor's
 * server API and callback classes with ProVideoEditorAPI. Each adapter class below forwards the
 * editor's calls to one app utility and only adds null handling or message formatting.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.R
import com.ai.fly.biz.material.edit.localvideoedit.config.InputTypeInterceptor
import com.ai.fly.biz.material.edit.localvideoedit.config.StringInputBannerHandler
import com.ai.material.pro.ProVideoEditorAPI
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ToastUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yy.bi.videoeditor.VideoEditorAPI
import com.yy.bi.videoeditor.interfaces.ExceptionReporter
import com.yy.bi.videoeditor.interfaces.PathProvider
import com.yy.bi.videoeditor.interfaces.StatisticsService
import com.yy.bi.videoeditor.interfaces.ToastService
import com.yy.bi.videoeditor.interfaces.VideoEditorConfig
import statistics.StatisticsManager
import java.io.File

/**
 * Hands the app's services to the template editor, in the app's theme, with the pro editor as its
 * "pro edit" slot (VideoEditorAdapter), the server AI of its inputs over the app's server, and the
 * pro editor its server API and result screen.
 */
object VideoEditorInit {

    /**
     * Each call builds new service instances, but InputTypeInterceptor is an object, so its
     * remembered slot is shared by every init.
     */
    @JvmStatic
    fun init() {
        // VeServerImageService builds its own VeServerAPIService through its default parameter, so
        // two separate API instances exist here, each with its own lazily created Retrofit
        // interface.
        VideoEditorAPI.init(
            config = VideoEditorConfig(R.style.AppTheme),
            pathProvider = VePathProvider(),
            toastService = VeToastService(),
            exceptionReporter = VeExceptionReporter(),
            statisticsService = VeStatisticsService(),
            inputInterceptor = InputTypeInterceptor,
            bannerHandler = StringInputBannerHandler(),
            watermarkProvider = VeWatermarkProvider(),
            proEditService = VideoEditorAdapter(),
            serverApiService = VeServerAPIService(),
            serverImageService = VeServerImageService(),
        )
        // The pro editor is handed classes rather than instances, so how they are constructed is
        // left to ProVideoEditorAPI.
        ProVideoEditorAPI.init(ProEditorServerApiImpl::class.java, ProCallbackImpl::class.java)
    }
}

class VeToastService : ToastService {
    override fun showToast(text: String?) = ToastUtil.show(text)

    override fun showToast(resId: Int) = ToastUtil.show(resId)
}

class VeExceptionReporter : ExceptionReporter {
    override fun report(e: Throwable) = FirebaseCrashlytics.getInstance().recordException(e)

    /**
     * Folds the three values into one non-fatal exception message: scene "export", material "Sky"
     * and detail "timeout" give "export [Sky]: timeout"; a null material name prints as null.
     */
    override fun reportError(scene: String, materialName: String?, detail: String) =
        FirebaseCrashlytics.getInstance().recordException(RuntimeException("$scene [$materialName]: $detail"))
}

class VeStatisticsService : StatisticsService {
    override fun onEvent(eventId: String) = StatisticsManager.getInstance().onEvent(eventId)

    /**
     * A null label goes out as an empty string.
     */
    override fun onEvent(eventId: String, label: String?) = StatisticsManager.getInstance().onEvent(eventId, label ?: "")

    /**
     * Attributes go through onEventWithParams with an empty label.
     */
    override fun onEvent(eventId: String, attributes: Map<String, String>) =
        StatisticsManager.getInstance().onEventWithParams(eventId, "", attributes)
}

/** The editor's work files go to the app cache's "videoEditor" folder. */
class VePathProvider : PathProvider {
    /**
     * The folder is looked up again on every call, not fixed once at init.
     */
    override fun getCacheDir(): File = AppCacheFileUtil.getCacheDir("videoEditor")
}
