package com.ai.fly.biz.material.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.bi.basesdk.pojo.MaterialItem
import com.yy.bi.videoeditor.mediapicker.MusicBean

/**
 * The result of a template make: the made video (or picture) shown in the template previewer. The
 * editor's intermediates (first cached picture, first input video, input music) come along with it.
 */
class MaterialEditResultActivity : BizBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_material_edit_result

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        val resultPath = intent.getStringExtra(EXT_RESULT_PATH)
        val isImage = intent.getBooleanExtra(EXT_IS_IMAGE, false)
        val option = MaterialPreviewFragment.Option().apply {
            justForImagePreview = isImage
            isResultPage = true
        }
        // A video shows its first cached picture as the cover until it plays.
        val cover = if (isImage) resultPath else intent.getStringExtra(EXT_FIRST_CACHED_PATH)
        val fragment = MaterialPreviewFragment.newInstanceWithVideos(resultPath, cover, option)
        supportFragmentManager.beginTransaction()
            .replace(R.id.resultContainerFl, fragment)
            .commitAllowingStateLoss()
    }

    companion object {
        private const val EXT_MATERIAL_ITEM = "ext_material_item"
        private const val EXT_RESULT_PATH = "ext_result_path"
        private const val EXT_IS_IMAGE = "ext_is_image"
        private const val EXT_FIRST_CACHED_PATH = "ext_first_cached_path"
        private const val EXT_FIRST_VIDEO_PATH = "ext_first_video_path"
        private const val EXT_INPUT_MUSIC = "ext_input_music"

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
