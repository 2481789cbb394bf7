/*
 * startVideoResult and startImageResult pack the template, result path and image flag into the
 * intent. initView reads them back, hosts the matching result fragment and records the template
 * once. A tap in the share row goes through onShareClick to that fragment. The post button sends
 * VideoPostParams to the view model, whose resultLiveData drives the loading overlay and toasts.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.common.mvvm.UiState
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.mediapicker.MusicBean
import post.VideoPostParams

/**
 * The result of a template make: the made picture (MaterialImageResultFragment) or video
 * (MaterialLocalVideoResultFragment, with its first cached picture as the cover), which the
 * fragment saves to the gallery, and the row of share targets, each handed to the fragment. A
 * video can be posted as a moment. The editor's intermediates (first input video, input music)
 * come along with it.
 */
class MaterialEditResultActivity : BizBaseActivity() {

    /**
     * Both fields are set from the intent in initView and may stay null.
     */
    private var materialItem: MaterialItem? = null
    private var resultPath: String? = null

    private val viewModel: MaterialEditResultViewModel by lazy {
        ViewModelProvider(this).get(MaterialEditResultViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_material_edit_result

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        materialItem = intent.getSerializableExtra(EXT_MATERIAL_ITEM) as? MaterialItem
        resultPath = intent.getStringExtra(EXT_RESULT_PATH)
        // Only startImageResult sets this flag. A video result leaves it out and gets the default
        // false.
        val isImage = intent.getBooleanExtra(EXT_IS_IMAGE, false)
        initShareList()
        // Posting builds video post params, so the button is shown only for a video.
        findViewById<View>(R.id.postTv).visibility = if (isImage) View.GONE else View.VISIBLE
        // After recreation the fragment manager restores the result fragment itself. Returning
        // here avoids stacking a second one and keeps recordMaterial to the first creation. The
        // share row and the button visibility are set above because the views are new.
        if (savedInstanceState != null) {
            return
        }
        val fragment = if (isImage) {
            MaterialImageResultFragment.newInstance(materialItem, resultPath)
        } else {
            MaterialLocalVideoResultFragment.newInstance(materialItem, resultPath, intent.getStringExtra(EXT_FIRST_CACHED_PATH))
        }
        // commitAllowingStateLoss does not throw if the activity's state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.resultContainerFl, fragment)
            .commitAllowingStateLoss()
        materialItem?.let { viewModel.recordMaterial(it) }
    }

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.postTv).setOnClickListener { postVideo() }
        viewModel.resultLiveData.observe(this) { state -> onPostState(state) }
    }

    private fun initShareList() {
        val adapter = MaterialEditResultShareAdapter(this)
        adapter.setNewData(SHARE_CHANNELS.toMutableList())
        // The position indexes SHARE_CHANNELS, the same list the adapter draws, so both must keep
        // the same order.
        adapter.setOnItemChildClickListener { _, _, position -> onShareClick(SHARE_CHANNELS[position]) }
        val shareRv = findViewById<RecyclerView>(R.id.shareRv)
        shareRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        shareRv.adapter = adapter
    }

    /** Hands [channel] to the result fragment; a share that starts is reported for the template. */
    private fun onShareClick(channel: String) {
        // A click is ignored until a result fragment of this base type is in the container.
        val fragment = supportFragmentManager.findFragmentById(R.id.resultContainerFl) as? MaterialEditResultBaseFragment
            ?: return
        // Each check answers true when the app is missing (after telling the user so).
        val missing = when (channel) {
            "Instagram" -> fragment.checkInstagramInstalled()
            "WhatsApp" -> fragment.checkWhatsAppInstalled()
            "Facebook" -> fragment.checkFacebookInstalled()
            "Messenger" -> fragment.checkMessengerInstalled()
            "Tiktok" -> fragment.checkTikTokInstalled()
            else -> false.also { fragment.onShareFinished() }
        }
        // A share is reported only when the target app is present. For example, if Instagram is
        // missing, its check returns true and nothing is logged. "Other" always counts as present,
        // so it is always reported when there is a biId.
        val biId = materialItem?.biId
        if (!missing && biId != null) {
            viewModel.reportShareMaterialLog(biId, channel)
        }
    }

    private fun postVideo() {
        // Without a result path there is nothing to post.
        val path = resultPath ?: return
        val item = materialItem
        viewModel.postVideo(VideoPostParams(path, intent.getStringExtra(EXT_FIRST_CACHED_PATH), item?.biId, item?.biName))
    }

    private fun onPostState(state: UiState) {
        when (state.status) {
            // Both the start and the loading states show the overlay.
            UiState.STATUS_START, UiState.STATUS_LOADING -> showLoadingView()
            UiState.STATUS_SUCCESS -> {
                hideLoadingView()
                // After a successful post the button stays disabled, so this screen cannot post
                // the same video twice.
                findViewById<View>(R.id.postTv).isEnabled = false
                ToastUtil.show(R.string.result_posted)
            }
            UiState.STATUS_ERROR -> {
                hideLoadingView()
                ToastUtil.show(state.reason)
            }
        }
    }

    companion object {
        private const val EXT_MATERIAL_ITEM = "ext_material_item"
        private const val EXT_RESULT_PATH = "ext_result_path"
        private const val EXT_IS_IMAGE = "ext_is_image"
        private const val EXT_FIRST_CACHED_PATH = "ext_first_cached_path"
        private const val EXT_FIRST_VIDEO_PATH = "ext_first_video_path"
        private const val EXT_INPUT_MUSIC = "ext_input_music"

        /** The share targets in the row, by the names MaterialEditResultShareAdapter draws. */
        private val SHARE_CHANNELS = listOf("Instagram", "WhatsApp", "Facebook", "Messenger", "Tiktok", "Other")

        /** Opens the result of a made video for [requestCode]. */
        @JvmStatic
        fun startVideoResult(
            activity: Activity,
            materialItem: MaterialItem?,
            videoPath: String?,
            firstCachedPath: String?,
            firstVideoPath: String?,
            inputMusic: MusicBean?,
            requestCode: Int
        ) {
            val intent = Intent(activity, MaterialEditResultActivity::class.java)
                .putExtra(EXT_MATERIAL_ITEM, materialItem)
                .putExtra(EXT_RESULT_PATH, videoPath)
                .putExtra(EXT_FIRST_CACHED_PATH, firstCachedPath)
                .putExtra(EXT_FIRST_VIDEO_PATH, firstVideoPath)
                .putExtra(EXT_INPUT_MUSIC, inputMusic)
            // The video result opens for a result under requestCode, while startImageResult opens
            // without one.
            activity.startActivityForResult(intent, requestCode)
        }

        /** Opens the result of a made picture or gif. */
        @JvmStatic
        fun startImageResult(activity: Activity, materialItem: MaterialItem?, imagePath: String?) {
            val intent = Intent(activity, MaterialEditResultActivity::class.java)
                .putExtra(EXT_MATERIAL_ITEM, materialItem)
                .putExtra(EXT_RESULT_PATH, imagePath)
                .putExtra(EXT_IS_IMAGE, true)
            activity.startActivity(intent)
        }
    }
}
