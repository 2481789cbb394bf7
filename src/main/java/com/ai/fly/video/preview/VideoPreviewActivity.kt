package com.ai.fly.video.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import callback.CallbackHolder
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.utils.MomentCacheUtil
import com.ai.fly.video.R
import com.ai.fly.video.VideoCallback
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.vod.performer.PerformerHelper
import com.dralavo.vod.ui.StandardVodView
import kotlinx.android.synthetic.main.video_preview_activity.*
import vodplayer.PlayerOptionsBuilder
import java.util.UUID

/**
 * The moment preview: a vertical pager of moments, one [VideoPreviewItemFragment] each, that starts at
 * the moment it was opened on and loads further pages of its list as the viewer swipes. A moment opened
 * on its own ("source_from_single", e.g. from a message) is loaded by id, then its owner's other moments
 * follow it.
 */
class VideoPreviewActivity : BizBaseActivity(), VideoCallback {

    private lateinit var viewModel: VideoPreviewViewModel
    private lateinit var pagerAdapter: VideoPreviewPagerAdapter
    private var performer: PerformerHelper? = null

    override fun getLayoutId(): Int = R.layout.video_preview_activity

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(VideoPreviewViewModel::class.java)
        viewModel.mFromSource = intent.getStringExtra(KEY_SOURCE) ?: SOURCE_SINGLE
        viewModel.mEnterFrom = intent.getStringExtra(KEY_ENTER_FROM) ?: "none"
        viewModel.sourceId = intent.getLongExtra(KEY_UID, 0L)
        viewModel.nextId = intent.getLongExtra(KEY_NEXT_ID, -1L)
        viewModel.focusMomentId = intent.getLongExtra(KEY_MOM_ID, 0L)
        performer = PerformerHelper(this, PlayerOptionsBuilder().build()).also { it.prepare() }
        pagerAdapter = VideoPreviewPagerAdapter(this)
        pagerAdapter.enterFrom = viewModel.mEnterFrom
        previewViewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        previewViewPager.adapter = pagerAdapter
    }

    override fun initListener() {
        btnCloseIv.setOnClickListener { finish() }
        viewModel.momentList.observe(this) {
            pagerAdapter.submitList(it)
            loadOwnersMoments(it)
        }
        viewModel.selectedIndex.observe(this) { previewViewPager.setCurrentItem(it, false) }
        viewModel.detailEvent.observe(this) { state ->
            if (state.state == 2) ToastUtil.showFail(state.reason)
        }
        viewModel.errorFlag.observe(this) { if (it == true) ToastUtil.showFail(R.string.app_load_failed) }
        pagerAdapter.setOnCurrentListChangedListener(object : VideoPreviewPagerAdapter.OnCurrentListChangedListener {
            override fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>) {
                // The first list shown starts at the moment the preview was opened on.
                if (previousList.isEmpty()) {
                    viewModel.setSelectedIndex(currentList.indexOfFirst { it.lMomId == viewModel.focusMomentId })
                }
            }
        })
        previewViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Near the end of the list the next page is asked for.
                if (position >= pagerAdapter.itemCount - 2) {
                    viewModel.loadByFromSource()
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        val list = intent.getStringExtra(KEY_LIST_ID)?.let { MomentCacheUtil.getData<MomentWrap>(it) }
        when {
            list != null -> viewModel.initMomentList(list, viewModel.focusMomentId)
            viewModel.mFromSource == SOURCE_SINGLE -> viewModel.loadMomentDetail(viewModel.focusMomentId)
            else -> {
                viewModel.nextId = 0
                viewModel.loadByFromSource()
            }
        }
    }

    /** After a single moment came, the list goes on with its owner's moments, the single one first. */
    private fun loadOwnersMoments(list: List<MomentWrap>) {
        if (viewModel.mFromSource != SOURCE_SINGLE) return
        val moment = list.firstOrNull { it.lMomId == viewModel.focusMomentId } ?: return
        viewModel.mFromSource = "source_from_me"
        viewModel.sourceId = moment.lUid
        viewModel.nextId = 0
        viewModel.loadByFromSource()
    }

    override fun getPerformer(): PerformerHelper? = performer

    /** The page's player view drives the shared player. */
    override fun bindMoment(mom: MomentWrap?, vararg cb: CallbackHolder) {
        cb.filterIsInstance<StandardVodView>().forEach { performer?.bindView(it) }
    }

    override fun onDestroy() {
        pagerAdapter.onDestroy()
        performer?.release()
        intent.getStringExtra(KEY_LIST_ID)?.let { MomentCacheUtil.unRegister(it) }
        super.onDestroy()
    }

    companion object {
        private const val KEY_MOM_ID = "key_mom_id"
        private const val KEY_UID = "key_uid"
        private const val KEY_SOURCE = "key_from_source"
        private const val KEY_ENTER_FROM = "key_enter_from"
        private const val KEY_NEXT_ID = "key_next_id"
        private const val KEY_LIST_ID = "key_moment_list_share_id"
        private const val SOURCE_SINGLE = "source_from_single"

        /**
         * Opens the preview on moment [momId] of list [source] of user [uid] ([list] its moments loaded
         * so far, [nextId] where the list goes on), scaling up from [coverView].
         */
        @JvmStatic
        fun start(activity: Activity, coverView: View?, momId: Long, uid: Long, source: String, enterFrom: String,
                  nextId: Long, list: List<MomentWrap>? = null) {
            val intent = Intent(activity, VideoPreviewActivity::class.java)
                .putExtra(KEY_MOM_ID, momId)
                .putExtra(KEY_UID, uid)
                .putExtra(KEY_SOURCE, source)
                .putExtra(KEY_ENTER_FROM, enterFrom)
                .putExtra(KEY_NEXT_ID, nextId)
            if (list != null) {
                val listId = UUID.randomUUID().toString()
                MomentCacheUtil.register(listId, ArrayList(list))
                intent.putExtra(KEY_LIST_ID, listId)
            }
            if (coverView != null && coverView.width > 0 && coverView.height > 0) {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(coverView, 0, 0, coverView.width, coverView.height)
                ContextCompat.startActivity(activity, intent, options.toBundle())
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
