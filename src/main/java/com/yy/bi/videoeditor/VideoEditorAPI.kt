/*
 * Gathers the host app's services into the one shared ServiceLocator, where the editor reads them
 * later. init stores each required service, makes the Venus face-detect and image-effect services
 * itself, and stores the optional services only when they are given. The config is stored last.
 */
package com.yy.bi.videoeditor

import com.dralavo.venus.VenusFaceDetectService
import com.dralavo.venus.VenusImageEffectService
import com.yy.bi.videoeditor.interfaces.ExceptionReporter
import com.yy.bi.videoeditor.interfaces.PathProvider
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.interfaces.StatisticsService
import com.yy.bi.videoeditor.interfaces.ToastService
import com.yy.bi.videoeditor.interfaces.VideoEditorConfig
import com.yy.bi.videoeditor.interfaces.VideoEditorExtension
import com.yy.bi.videoeditor.interfaces.VideoEditorHandler
import com.yy.bi.videoeditor.serverapi.ServerAPIService
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import interceptor.BannerHandler
import interceptor.InputInterceptor

/**
 * The editor's init: the app hands over its services once, before any editor opens
 * (VideoEditorHelper refuses to make one until then).
 */
object VideoEditorAPI {

    @JvmStatic
    fun init(
        config: VideoEditorConfig,
        pathProvider: PathProvider,
        toastService: ToastService,
        exceptionReporter: ExceptionReporter,
        statisticsService: StatisticsService,
        inputInterceptor: InputInterceptor,
        bannerHandler: BannerHandler,
        watermarkProvider: VideoEditorExtension,
        proEditService: VideoEditorHandler? = null,
        serverApiService: ServerAPIService? = null,
        serverImageService: ServerImageService? = null,
    ) {
        // getInstance returns one static instance, so calling init again overwrites the services
        // set earlier.
        val locator = ServiceLocator.getInstance()
        locator.pathProvider = pathProvider
        locator.toastService = toastService
        locator.exceptionReporter = exceptionReporter
        locator.statisticsService = statisticsService
        locator.inputInterceptor = inputInterceptor
        locator.bannerHandler = bannerHandler
        locator.watermarkProvider = watermarkProvider
        // A null optional service leaves the locator's current value in place, whether that is
        // null or a service from an earlier call.
        proEditService?.let { locator.proEditService = it }
        // These two services are never taken from the caller; each init makes new Venus objects.
        locator.faceDetectService = VenusFaceDetectService()
        locator.imageEffectService = VenusImageEffectService()
        serverApiService?.let { locator.serverApiService = it }
        serverImageService?.let { locator.serverImageService = it }
        // Set last: the config marks the editor as initialised, so an editor opened on another
        // thread meanwhile finds every service above.
        locator.config = config
    }
}
