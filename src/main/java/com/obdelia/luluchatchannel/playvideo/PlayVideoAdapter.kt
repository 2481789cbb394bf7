/*
 * Binds VideoItem rows into feed cells: convert sizes the cover and video container from the
 * item's aspect ratio, loads the cover through Glide, and hands counters and click wiring to
 * VideoHolder. VideoHolder holds each cell's playback overlay state (cover, pause icon, retry
 * layer, buffer spinner), which callers drive through playFirstFrameShow, playVideo, playError and
 * resetItem. All clicks go to one VideoClickListener; each bind passes the listener current at
 * that moment, so a listener set later reaches only cells bound afterwards. The companion shortens
 * counters into K/M labels.
 */
package com.obdelia.luluchatchannel.playvideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import channel.ChannelManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.widget.VideoBufferLoadingView
import com.yy.mobile.util.ResolutionUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap

class PlayVideoAdapter(private val activity: AppCompatActivity) :
    BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.ch_play_video_item) {

    private var listener: VideoClickListener? = null
    /**
     * Screen width in pixels, read once at construction and used as the cell width when deriving
     * cover height.
     */
    private var width = ResolutionUtils.getScreenWidth(activity)

    /**
     * Only VideoHolder instances are filled in; holders of any other view type are left as
     * created.
     */
    override fun convert(holder: BaseViewHolder, item: VideoItem?) {
        when (holder) {
            is VideoHolder -> {
                holder.convert(item, listener)
                // Falls back to a 16:9 portrait height when the item has no size
                var height = (width * (16f / 9)).toInt()
                if ((item?.height ?: 0) > 0 && (item?.width ?: 0) > 0) {
                    // Keeps the item's aspect ratio at screen width: width 1080 with a 720x1280
                    // item gives 1080 * 1280 / 720 = 1920, while a 1280x720 item gives 607 after
                    // truncation.
                    height = (width * ((item?.height ?: 0) * 1f / (item?.width ?: 1))).toInt()
                }
                // Cover and video container get the same height, so the cover overlays the video
                // area exactly.
                holder.ivCover.layoutParams?.apply {
                    this.height = height
                }
                holder.ivCover.requestLayout()

                holder.textureLay.layoutParams?.apply {
                    this.height = height
                }
                holder.textureLay.requestLayout()

                // Black placeholder while loading, disk cache of the source data, RGB_565 decoding
                // at 16 bits per pixel, original size and no transformation, so the ImageView's
                // own scaling decides the final look.
                RequestOptions().apply {
                    placeholder(android.R.color.black)
                    diskCacheStrategy(DiskCacheStrategy.DATA)
                    format(DecodeFormat.PREFER_RGB_565)
                    override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    dontTransform()
                }.let {
                    Glide.with(activity).load(item?.coverUrl).apply(it).into(holder.ivCover)
                }
            }
        }
    }

    /**
     * The item's own view type wins; only type 0 gets a VideoHolder in onCreateDefViewHolder, and
     * other types fall back to the base holder.
     */
    override fun getDefItemViewType(i: Int): Int {
        val item = getItem(i)
        return item?.viewType ?: super.getDefItemViewType(i)
    }

    fun setListener(listener: VideoClickListener?) {
        this.listener = listener
    }

    /**
     * Looks up the buffer spinner inside any given cell view and does nothing if the view has no
     * such child.
     */
    fun startBufferAnim(view: View) {
        view.findViewById<VideoBufferLoadingView>(R.id.loading_buffer_view)?.startAnim()
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder =
        when (viewType) {
            0 -> {
                VideoHolder(getItemView(R.layout.ch_play_video_item, parent))
            }
            else -> {
                super.onCreateDefViewHolder(parent, viewType)
            }
        }

    /**
     * Caches the cell's subviews once at creation and offers visibility toggles that callers drive
     * as playback moves through loading, first frame, pause, error and reset.
     */
    class VideoHolder(view: View) : BaseViewHolder(view) {
        lateinit var roorView: View
        var item: VideoItem? = null
        lateinit var textureLay: FrameLayout
        lateinit var ivCover: ImageView
        lateinit var ivPaused: ImageView
        lateinit var retryLay: View
        lateinit var bufferView: VideoBufferLoadingView
        lateinit var ivDownLoad: ImageView
        lateinit var tvDownLoad: TextView
        lateinit var ivLike: ImageView
        lateinit var tvLike: TextView
        lateinit var ivComment: ImageView
        lateinit var tvComment: TextView
        lateinit var ivShare: ImageView
        lateinit var tvShare: TextView
        lateinit var callBtn: View
        /**
         * True until playFirstFrameShow runs; while true, each rebind shows the cover again.
         * Nothing in this class sets it back to true.
         */
        var shouldShowCover = true
        private var pauseAnimatorSet: AnimatorSet? = null

        init {
            roorView = view
            textureLay = view.findViewById(R.id.videoTextureView)
            ivCover = view.findViewById(R.id.iv_cover)
            ivPaused = view.findViewById(R.id.iv_play_pause)
            retryLay = view.findViewById(R.id.retryLay)
            bufferView = view.findViewById(R.id.loading_buffer_view)

            ivDownLoad = view.findViewById(R.id.download_iv)
            tvDownLoad = view.findViewById(R.id.download_tv)
            ivLike = view.findViewById(R.id.like_iv)
            tvLike = view.findViewById(R.id.like_tv)
            ivComment = view.findViewById(R.id.comment_iv)
            tvComment = view.findViewById(R.id.comment_tv)
            ivShare = view.findViewById(R.id.share_iv)
            tvShare = view.findViewById(R.id.share_tv)
            callBtn = view.findViewById(R.id.call_btn)
            shouldShowCover = true
        }

        /**
         * Counts missing on the item show as 0.
         */
        fun convert(item: VideoItem?, listener: VideoClickListener?) {
            this.item = item
            tvComment.text = formatCount(item?.cmtNum ?: 0)
            tvDownLoad.text = formatCount(item?.downNum ?: 0)
            tvLike.text = formatCount(item?.favorNum ?: 0)
            tvShare.text = formatCount(item?.shareNum ?: 0)

            if (shouldShowCover) {
                showCoverVisible(true)
            }

            // Taps on the video area or cover go to onCoverClick with the tapped view.
            listOf<View>(
                textureLay,
                ivCover
            ).forEach {
                it.setOnClickListener(
                    CallbackClickListener(
                        listener
                    )
                )
            }

            listOf<View>(
                ivDownLoad,
                tvDownLoad,
                ivLike,
                tvLike,
                ivComment,
                tvComment,
                ivShare,
                tvShare,
                callBtn
            ).forEach {
                // Each action tap passes the whole cell and the item captured at this bind, then
                // sends a statistic event: key1 is the item id (0 if absent), key2 is 2 for the
                // call button and 1 for every other action.
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onVideoClick(roorView, item)
                        ChannelManager.getStatisticReporter()?.report(
                            "50001",
                            "0001",
                            HashMap<String, String>().apply {
                                put("key1", "${item?.id ?: 0}")
                                put("key2", if (v == callBtn) "2" else "1")
                            })
                    }
                }
                )
            }
        }

        fun hideLoading() {
            bufferView.endAnim()
        }

        /**
         * Retry and pause state are read back from view visibility rather than stored flags, so
         * they always match whatever last toggled those views.
         */
        fun isNeedRetry(): Boolean {
            return retryLay.visibility == View.VISIBLE
        }

        fun isStopping(): Boolean {
            return ivPaused.visibility == View.VISIBLE
        }

        fun playError() {
            showRetryVisible(true)
            hideLoading()
        }

        /**
         * Runs once the first frame renders: clears every overlay, stops the spinner and clears
         * shouldShowCover, so later rebinds keep the cover hidden.
         */
        fun playFirstFrameShow() {
            showCoverVisible(false)
            showRetryVisible(false)
            showPauseVisible(false)
            hideLoading()
            shouldShowCover = false
        }

        fun playVideo() {
            showPauseVisible(false)
            showRetryVisible(false)
        }

        /**
         * Returns the cell to its idle look with the cover shown, but leaves shouldShowCover as it
         * is.
         */
        fun resetItem() {
            showCoverVisible(true)
            showRetryVisible(false)
            hideLoading()
            showPauseVisible(false)
        }

        fun showCoverVisible(visible: Boolean) {
            ivCover.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        fun showLoading() {
            bufferView.startAnim()
        }

        /**
         * The pause icon uses GONE, while cover and retry use INVISIBLE, which keeps their layout
         * space.
         */
        fun showPauseVisible(visible: Boolean) {
            ivPaused.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (visible) {
                // The animator is built lazily once per holder and then reused: a 150 ms pop from
                // 1.5x to 1x scale on both axes.
                if (pauseAnimatorSet == null) {
                    val scaleX = ObjectAnimator.ofFloat(ivPaused, "scaleX", 1.5f, 1f)
                    val scaleY = ObjectAnimator.ofFloat(ivPaused, "scaleY", 1.5f, 1f)
                    pauseAnimatorSet = AnimatorSet().apply {
                        duration = 150
                    }.apply {
                        interpolator = DecelerateInterpolator()
                        play(scaleX).with(scaleY)
                    }
                }

                // Skips restarting a pop that is still running, so repeated calls do not snap the
                // icon back to 1.5x.
                if (pauseAnimatorSet?.isRunning != true) {
                    pauseAnimatorSet?.start()
                }
            }
        }

        fun showRetryVisible(visible: Boolean) {
            retryLay.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        private class CallbackClickListener(val listener: VideoClickListener?) :
            View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onCoverClick(v)
            }
        }
    }

    companion object {
        /**
         * Returns the plain number below 1000, one decimal with K below one million, else M,
         * always rounded down: 999 gives 999, 1999 gives 1.9K, 999999 gives 999.9K, 1500000 gives
         * 1.5M. Negative counts stay plain.
         */
        fun formatCount(num: Int): String? {
            var count = "" + num.toString()
            val k = (num / 1000.0)
            val m = num / (1000.0 * 1000.0)
            if (k >= 1 && k < 1000) {
                count = "" + formatDecimal(k) + "K"
            } else if (m >= 1) {
                count = "" + formatDecimal(m) + "M"
            }
            return count
        }

        fun formatDecimal(k: Double): String? {
            // Built on each call with '.' forced as the separator, so labels do not switch to a
            // comma in locales that use one.
            val decimalFormat = DecimalFormat("0.0")
            decimalFormat.roundingMode = RoundingMode.FLOOR
            val symbols = DecimalFormatSymbols()
            symbols.decimalSeparator = '.'
            decimalFormat.decimalFormatSymbols = symbols
            return decimalFormat.format(k)
        }
    }

    /**
     * onCoverClick receives the tapped video area; onVideoClick receives the cell's root view and
     * the bound item.
     */
    interface VideoClickListener {
        fun onCoverClick(view: View)
        fun onVideoClick(view: View, item: VideoItem?)
    }
}
