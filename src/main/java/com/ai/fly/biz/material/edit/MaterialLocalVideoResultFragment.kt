/*
 * newInstance stores the template and the video and cover paths in the arguments, and onCreate
 * reads them back. initView places MaterialPreviewFragment in result mode, and initData asks for
 * storage permission before saving. Each share check first calls the base check, which answers
 * true when the app is missing, and otherwise shares through that app's helper. Instagram instead
 * waits for the view model's export, which shareInsStatus delivers.
 */
package com.ai.fly.biz.material.edit

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.R
import com.ai.fly.biz.widget.FBShareType
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.share.FaceBookShareUtils
import com.ai.fly.share.ShareIntentUtils
import com.ai.fly.share.ShareUtils
import com.ai.fly.share.TikTokShareUtils
import com.ai.fly.utils.MediaStoreUtil
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.ToastUtil
import storage.StorageCompat
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The result of a made video: the video in the previewer, saved to the gallery once the storage
 * permission is granted, and handed to the share targets. Instagram gets the blurred, watermarked
 * copy that the watermark service exports (MaterialLocalVideoResultViewModel).
 */
class MaterialLocalVideoResultFragment : MaterialEditResultBaseFragment() {

    override fun getRootLayoutId(): Int = R.layout.material_local_video_result_fragment

    private var materialItem: MaterialItem? = null
    private var videoPath: String? = null
    private var coverPath: String? = null
    /**
     * This flag stops saveVideo from writing the gallery copy twice if the permission callback
     * runs again.
     */
    private var saved = false

    private val viewModel: MaterialLocalVideoResultViewModel by lazy {
        ViewModelProvider(this).get(MaterialLocalVideoResultViewModel::class.java)
    }

    private val faceBookShareUtils: FaceBookShareUtils by lazy { FaceBookShareUtils(activity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            materialItem = it.getSerializable(KEY_MATERIAL_ITEM) as? MaterialItem
            videoPath = it.getString(KEY_VIDEO_PATH)
            coverPath = it.getString(KEY_COVER_PATH)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On recreation the child fragment manager restores the preview by itself.
        if (savedInstanceState != null) return
        val option = MaterialPreviewFragment.Option().apply { isResultPage = true }
        childFragmentManager.beginTransaction()
            .replace(R.id.videoPreviewFl, MaterialPreviewFragment.newInstanceWithVideos(videoPath, coverPath, option))
            .commitAllowingStateLoss()
    }

    override fun initListener() {
        viewModel.shareInsStatus.observe(this) { state -> onInsShareState(state) }
    }

    override fun initData() {
        // Without a video path there is neither a permission prompt nor a save.
        if (videoPath == null) return
        // A grant saves the video. A denial opens a dialog that names the storage permission.
        requestStoragePermission(REQUEST_STORAGE, { saveVideo() }, {
            showPermissionDialog(getString(R.string.permission_storage))
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        faceBookShareUtils.release()
    }

    /** Saves the video to the gallery once: as a plain file before scoped storage, else through MediaStore. */
    private fun saveVideo() {
        val file = File(videoPath ?: return)
        // A missing file leaves saved false, so a later call can try again.
        if (saved || !file.exists()) return
        saved = true
        // On legacy storage the watermark service copies the file into DCIM. Otherwise a
        // MediaStore insert that returns a null Uri shows the save-failure toast.
        if (StorageCompat.isLegacyStorage()) {
            Axis.getService(IVideoWatermarkService::class.java)?.copy2DCIM(file)
        } else if (MediaStoreUtil.insertVideoUri(file.absolutePath, file.name, "android_ten_media") == null) {
            ToastUtil.show(R.string.str_save_image_fail)
        }
    }

    /** The Instagram copy: shared once exported; an export that fails ends the share with a toast. */
    private fun onInsShareState(state: UiState) {
        when (state.status) {
            UiState.STATUS_LOADING -> showLoadingView()
            UiState.STATUS_SUCCESS -> {
                hideLoadingView()
                // On success the reason carries the exported file's path. On error it carries the
                // message shown.
                ShareUtils.shareVideoToInstagram(activity, state.reason)
            }
            UiState.STATUS_ERROR -> {
                hideLoadingView()
                ToastUtil.show(state.reason)
            }
        }
    }

    override fun checkInstagramInstalled(): Boolean {
        // Returning true lets the activity skip the share report. Otherwise the export starts, and
        // the share follows in onInsShareState.
        if (super.checkInstagramInstalled()) return true
        videoPath?.let { viewModel.shareToInstagram(it) }
        return false
    }

    override fun checkFacebookInstalled(): Boolean {
        if (super.checkFacebookInstalled()) return true
        // With no path nothing is shared, yet false still lets the activity report the share.
        val path = videoPath ?: return false
        showShareDialog { type ->
            val appId = getString(R.string.facebook_app_id)
            when (type) {
                FBShareType.REELS -> faceBookShareUtils.shareVideoToReels(path, appId)
                FBShareType.STORIES -> faceBookShareUtils.shareVideoToStory(path, appId, null)
                FBShareType.FEED -> faceBookShareUtils.shareVideo(path, null)
            }
        }
        // This returns false before the user picks a Facebook target in the dialog, so the share
        // is reported as soon as the dialog opens.
        return false
    }

    override fun checkMessengerInstalled(): Boolean {
        if (super.checkMessengerInstalled()) return true
        ShareUtils.shareVideoToMessengerWithFallback(activity, videoPath)
        return false
    }

    override fun checkWhatsAppInstalled(): Boolean {
        if (super.checkWhatsAppInstalled()) return true
        ShareUtils.shareVideoWithTextToWhatsApp(activity, videoPath, materialItem?.biName)
        return false
    }

    override fun checkTikTokInstalled(): Boolean {
        if (super.checkTikTokInstalled()) return true
        TikTokShareUtils.shareVideo(activity, videoPath)
        return false
    }

    /** Any other app: the system's share sheet, without the apps that have their own share above. */
    override fun onShareFinished() {
        val activity = activity ?: return
        // The share sheet gets an ArrayList copy of the packages to leave out.
        ShareIntentUtils.shareMediaFile(activity, videoPath, ArrayList(OWN_SHARE_PACKAGES))
    }

    companion object {
        private const val KEY_MATERIAL_ITEM = "material_item"
        private const val KEY_VIDEO_PATH = "video_path"
        private const val KEY_COVER_PATH = "cover_path"
        private const val REQUEST_STORAGE = 888

        /** The apps reached through their own share above. */
        val OWN_SHARE_PACKAGES = listOf(
            "com.facebook.katana", "com.whatsapp", "com.facebook.orca",
            "com.ss.android.ugc.trill", "com.zhiliaoapp.musically", "com.instagram.android"
        )

        @JvmStatic
        fun newInstance(materialItem: MaterialItem?, videoPath: String?, coverPath: String?): MaterialLocalVideoResultFragment {
            val fragment = MaterialLocalVideoResultFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_MATERIAL_ITEM, materialItem)
                putString(KEY_VIDEO_PATH, videoPath)
                putString(KEY_COVER_PATH, coverPath)
            }
            return fragment
        }
    }
}
