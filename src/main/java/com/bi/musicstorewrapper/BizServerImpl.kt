/*
 * Connects the music store to the host app. Video-to-music starts behind a rewarded ad, then runs
 * the album picker, the video cropper and audio extraction, and hands the audio back as a
 * MusicItem. Results return through onMusicStoreActivityResult by request code: 925 for the picker
 * and 1224 for the cropper. The duration bounds, the loading dialog and the picker activity are
 * state shared across these steps; clickVideoToMusic sets them and returnCropResult clears the
 * picker activity. Feedback and login calls go to services looked up through Axis.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.bi.baseui.dialog.LoadingDialog
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.MSBaseActivity
import com.ycloud.api.process.AudioExtractor
import com.ycloud.api.process.MediaListener
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.ResourceSelector

import app.ads3.AdIdsProvider

import adservice.AdServiceProvider

import java.io.File

import tv.athena.core.axis.Axis

class BizServerImpl : IBizService {

    private var maxDurationMs = 30000L
    private var minDurationMs = 3000L

    private var loadingDialog: LoadingDialog? = null

    private var pickerActivity: Activity? = null

    /**
     * Reset at each clickVideoToMusic. Only the second ad callback sets it, and the third callback
     * opens the picker only if it is set.
     */
    private var pickEnabled = false


    override fun clickVideoToMusic(activity: FragmentActivity, option: MSLaunchOption?) {
        if (option == null) {
            return
        }
        pickEnabled = false
        // Both bounds take option.minDurationMs, so the picker filter and the cropper use one
        // fixed length.
        maxDurationMs = option.minDurationMs
        minDurationMs = maxDurationMs
        showLoading(activity)
        val rewardAdId = AdIdsProvider.getAdIds()?.videoToMusicRewardedAdId
        rewardAdId?.let {
            val rewardAdService = AdServiceProvider.getInstance().getAdService()?.rewardAdService()
            rewardAdService?.requestAuthorization(activity, it, { dismissLoading() },
                { pickEnabled = true },
                {
                    if (pickEnabled) {
                        pickerActivity = activity
                        startVideoPicker(activity)
                    } else {
                        pickerActivity = null
                    }
                })
        }
    }

    /** The album's mp4 videos of at least minDurationMs, one to pick; request code 925. */
    private fun startVideoPicker(activity: Activity) {
        ResourceSelector.with(activity)
            .setShowCamera(false)
            .setType(2)
            .setMultiSelect(false)
            .setSelectableFilter(FileTypeSelectableFilter(1, "mp4"), DurationSelectableFilter(2, minDurationMs))
            .setRequestCode(925)
            .start()
    }

    private fun startVideoCrop(activity: FragmentActivity, videoSource: String?) {
        // The temp directory is created first so the cropper can write there. Each output is named
        // by the current millisecond.
        val file = File(activity.cacheDir.absolutePath + File.separator + "temp")
        file.mkdirs()
        val videoPath = file.absolutePath + File.separator + System.currentTimeMillis() + ".mp4"

        val mediaPicker = Axis.getService(IMediaPicker::class.java)
        mediaPicker?.startVideoCropperForResult(activity, videoSource,
                videoPath, minDurationMs, maxDurationMs, 0, 0, 0, 0, 1224)
    }

    fun extractAudioFromCrop(activity: FragmentActivity, result: VideoCropResult?, outputAudioFile: String?) {
        // Returns before showing the loading dialog if either argument is null. The callback then
        // carries the path, the crop result, the activity and this owner to the end of extraction.
        result ?: return
        outputAudioFile ?: return

        val audioProcess = AudioExtractor()

        audioProcess.setMediaListener(CropResultCallback(outputAudioFile,  result, activity, this))

        // 提取音频
        showLoading(activity)
        audioProcess.extractAudio(result.outputPath, outputAudioFile)
    }

    @Synchronized
    private fun dismissLoading() {
        loadingDialog?.apply {
            // Skips a dialog that is not attached. dismissAllowingStateLoss avoids the exception
            // raised after the activity has saved its state.
            if (this.isAdded) {this.dismissAllowingStateLoss() }
        }
    }


    private fun showLoading(activity: FragmentActivity) {
        // The single dialog instance is dismissed and then shown again, so repeated calls reuse
        // one dialog.
        loadingDialog?.dismiss()
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .showFullScreen(true)
                    .build()
        }
        loadingDialog?.show(activity)
    }

    override fun onMusicStoreActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            925 -> {
                val mediaPicker = Axis.getService(IMediaPicker::class.java)
                val path = mediaPicker?.parseMediaResult(requestCode, resultCode, data)
                // Only picks ending in .mp4, in any letter case, go on to the cropper.
                if (!path.isNullOrEmpty() && path?.isMp4Path() == true) {
                    startVideoCrop(activity, path)
                }
            }
            1224 -> {
                val mediaPicker = Axis.getService(IMediaPicker::class.java) ?: return
                val cropResult = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
                // A null crop result reopens the picker while a pick is in progress. If
                // pickerActivity is null, extractAudioFromCrop receives null and stops.
                if (cropResult == null) {
                    pickerActivity?.let {
                        startVideoPicker(it)
                        return
                    }
                }
                println("videoPath\uff1a" + cropResult?.outputPath)

                val outputAudioFile = (activity.cacheDir.absolutePath + File.separator + "temp" + File.separator
                        + System.currentTimeMillis()) + ".wav"

                extractAudioFromCrop(activity, cropResult, outputAudioFile)
            }
        }
    }

    private class CropResultCallback(val outputAudioPath: String, val result: VideoCropResult, val activity: FragmentActivity, val owner: BizServerImpl) : MediaListener {
        override fun onProgress(progress: Float) {}

        override fun onEnd() {
            // Posts to the main looper so the dialog and activity work run on the main thread,
            // whichever thread reports the end.
            Handler(Looper.getMainLooper()).post { returnCropResult(result, activity, owner, outputAudioPath) }
            println("outputAudioFile\uff1a" + outputAudioPath)
        }

        override fun onExtraInfo(code: Int, info: String) {}

        override fun onError(code: Int, message: String) {
            // On error, only the loading dialog closes and pickerActivity stays set.
            Handler(Looper.getMainLooper()).post { owner.dismissLoading() }
        }

        companion object {
            private fun returnCropResult(result: VideoCropResult, activity: FragmentActivity, owner: BizServerImpl, outputAudioPath: String) {
                val musicItem = MusicItem()
                musicItem.name = "music"
                musicItem.singer = "music"
                // Whole seconds, truncated, so 30500 ms gives 30. The same value goes to
                // returnResult, whose cast needs activity to be an MSBaseActivity.
                musicItem.musicDuration = (result.durationMs / 1000L)
                musicItem.musicPath = outputAudioPath

                (activity as MSBaseActivity).returnResult(musicItem, 0, (result.durationMs / 1000L).toInt())
                owner.dismissLoading()
                // Clearing it ends the flow, so a later null crop result no longer reopens the
                // picker.
                owner.pickerActivity = null
            }

        }
    }

    override fun gotoFeedbackActivity(activity: Activity, item: MusicItem) {
        val service = Axis.getService(SettingService::class.java)
        // The feedback text carries the music id as musicId:<id>.
        service?.gotoFeedback(activity, 7, "musicId:"+item.id)
    }

    override fun gotoLoginPage(activity: Activity) {
        Axis.getService(LoginService::class.java)?.gotoLogin(activity, "music_store")
    }

    override fun isLogin(): Boolean {
        // Reports logged out when no LoginService is registered.
        return Axis.getService(LoginService::class.java)?.isLogin() ?: false
    }

    private fun String.isMp4Path(): Boolean {
        // Case-insensitive, so clip.MP4 also counts.
        return endsWith(".mp4", true)
    }

}
