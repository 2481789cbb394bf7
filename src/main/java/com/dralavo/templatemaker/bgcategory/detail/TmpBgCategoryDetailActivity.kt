/*
 * Shows a category's backgrounds in a vertical ViewPager2, starting from the state the list passed
 * in its extras: the category id, the videos loaded so far, the last page loaded, the tapped video
 * and whether more pages exist. Paging near the end asks the view model for the next page. Results
 * are appended to videos, and a fresh copy is submitted to the adapter. Make sets the download
 * root and starts the view model's download. When loadStatus reports done, the media picker opens,
 * and the picked file together with the view model's current task pair builds the session config.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.material.pro.bean.EffectConfig
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.TemplateMaker
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import kotlinx.android.synthetic.main.activity_tmp_bg_category_detail.*
import tv.athena.core.axis.Axis

/**
 * A category's backgrounds one per page, from the one tapped in the list; it goes on paging the
 * category where the list stopped. Make downloads the background shown, asks for a photo or video
 * and opens the template maker on them.
 */
class TmpBgCategoryDetailActivity : BizBaseActivity() {

    companion object {
        private const val REQUEST_MEDIA = 661

        @JvmStatic
        fun start(activity: Activity, categoryId: String?, list: List<TmpBgVideo>, page: Int, videoId: Long, hasMore: Boolean) {
            // These extra keys must match the ones initView reads.
            activity.startActivity(Intent(activity, TmpBgCategoryDetailActivity::class.java)
                .putExtra("category_id", categoryId)
                .putParcelableArrayListExtra("video_list", ArrayList(list))
                .putExtra("page", page)
                .putExtra("video_id", videoId)
                .putExtra("has_more", hasMore))
        }
    }

    private val viewModel by lazy { ViewModelProviders.of(this).get(TmpBgCategoryDetailViewModel::class.java) }
    private lateinit var adapter: TmpBgCategoryDetailPagerAdapter
    private val videos = ArrayList<TmpBgVideo>()
    private var categoryId: String? = null
    /**
     * page holds the last page already loaded; the next request asks for page + 1.
     */
    private var page = 1
    private var hasMore = false
    /**
     * loading keeps page changes from asking for the same page twice while a request is out.
     */
    private var loading = false

    override fun getLayoutId() = R.layout.activity_tmp_bg_category_detail

    override fun initView(savedInstanceState: Bundle?) {
        categoryId = intent.getStringExtra("category_id")
        page = intent.getIntExtra("page", 1)
        hasMore = intent.getBooleanExtra("has_more", false)
        intent.getParcelableArrayListExtra<TmpBgVideo>("video_list")?.let { videos.addAll(it) }
        adapter = TmpBgCategoryDetailPagerAdapter(this)
        adapter.categoryId = categoryId
        detailVp.orientation = ViewPager2.ORIENTATION_VERTICAL
        detailVp.adapter = adapter
        // A new copy is submitted each time, so the adapter gets a fresh list to compare against
        // the old one.
        adapter.submitList(ArrayList(videos))
        val videoId = intent.getLongExtra("video_id", 0L)
        // If the tapped id is not in the list, indexOfFirst gives -1, which is coerced to 0, the
        // first page.
        detailVp.setCurrentItem(videos.indexOfFirst { it.id == videoId }.coerceAtLeast(0), false)
    }

    override fun initListener() {
        detailVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The next page is asked for on reaching either of the last two items. For
                // example, with 10 videos, selecting position 8 or 9 triggers it.
                if (hasMore && !loading && position >= videos.size - 2) {
                    loading = true
                    viewModel.loadCategories(categoryId, page + 1)
                }
            }
        })
        viewModel.categoryLiveData.observe(this, Observer { result ->
            loading = false
            val list = result?.data?.list
            if (result != null && result.code >= 0 && list != null) {
                // page moves on only on success. For example, if page becomes 3 with totalPage 5,
                // hasMore stays true. A missing totalPage counts as 1, which ends paging.
                page++
                hasMore = page < (result.data?.totalPage ?: 1)
                videos.addAll(list)
                adapter.submitList(ArrayList(videos))
            }
        })
        makeTv.setOnClickListener { onMakeClick() }
        viewModel.loadStatus.observe(this, Observer { status ->
            when (status.status) {
                0 -> pickMedia()
                2 -> ToastUtil.showToast(R.string.str_app_download_fail)
            }
        })
    }

    private fun onMakeClick() {
        // Nothing happens when no video is at the current position.
        val video = videos.getOrNull(detailVp.currentItem) ?: return
        // If the cache directory cannot be had, no download starts.
        AppCacheFileUtil.getDir(".materialComponent")?.absolutePath?.let { path ->
            Axis.getService(ComponentDownloadService::class.java)?.setDefaultSaveRootPath(path)
            viewModel.startDownload(video)
        }
    }

    private fun pickMedia() {
        // Opens a single-pick selector without the camera, limited to jpg, jpeg, png and mp4
        // files.
        ResourceSelector.with(this)
            .setType(3)
            .setShowCamera(false)
            .setRequestCode(REQUEST_MEDIA)
            .setMultiSelect(false)
            .setSelectableFilter(FileTypeSelectableFilter(1, "jpg", "jpeg", "png", "mp4"))
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests, and cancelled picks, are ignored.
        if (requestCode != REQUEST_MEDIA || resultCode != Activity.RESULT_OK) return
        val resource = Axis.getService(IMediaPicker::class.java)?.parseImageResult(requestCode, resultCode, data)
        val inputPath = resource?.uri?.path ?: return
        // The pair's first gives the background id and its second the downloaded file. Without a
        // current task, no session is opened.
        val pair = viewModel.getCurrentTaskPair() ?: return
        val config = TemplateSessionConfig.Builder(pair.first.id, pair.second.path)
            .addEffectConfig(EffectConfig.Builder().setInputPath(inputPath).setInputType(if (resource.resourceType == 2) 2 else 1).build())
            .build()
        TemplateMaker.launch(this, config)
    }
}
