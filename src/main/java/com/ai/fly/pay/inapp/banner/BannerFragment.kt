/*
 * Shows a swipeable banner of videos, or a static header image when no videos were passed in. The
 * video list comes from the fragment arguments that newInstance builds. initData sets up the
 * banner and one shared PerformerHelper, which starts muted. The page-change callback built in
 * initListener moves that player's video surface onto the selected page and plays its URL. The
 * music-stream volume is read when the view is created and written back on destroy;
 * BannerPlaybackListener reads the performer and currentPosition through the internal accessors.
 */
package com.ai.fly.pay.inapp.banner

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.pay.R
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.GourdLog
import com.dralavo.vod.performer.PerformerHelper
import com.zhpan.bannerview.BannerViewPager
import playercallback.CallbackArray
import vodplayer.PlayerOptionsBuilder

class BannerFragment : BizBaseFragment() {

    private var videoList: List<Video>? = null

    private var bannerView: BannerViewPager<Video>? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private var performer: PerformerHelper? = null

    private var currentPosition: Int = 0

    /**
     * A value of -1 means the system volume was never read; onDestroy writes it back only when it
     * is zero or more.
     */
    private var volume: Int = -1

    /**
     * The page view that currently holds the player's surface. findPageView uses it to pick the
     * other cached child.
     */
    private var currentView: View? = null

    override fun getRootLayoutId(): Int {
        return R.layout.pay_inapp_sub_banner
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bannerView = findViewById(R.id.bannerView)
    }

    override fun initData() {
        super.initData()
        // This is an unchecked cast of whatever newInstance stored under VIDE_LIST. When there are
        // no arguments, videoList stays null.
        val arragList = arguments?.get(VIDE_LIST)
        if (arragList != null) {
            videoList = arragList as ArrayList<Video>
        }
        // A null or empty list shows only the placeholder image, and no player is created.
        if (videoList.isNullOrEmpty()) {
            setPlaceholderVisibility(View.VISIBLE, View.GONE)
            requireView().findViewById<ImageView>(R.id.defaultIv).setImageResource(R.drawable.pay_img_header)
        } else {
            // The player is created once per fragment instance and reused, and it is muted before
            // any page plays.
            if (performer == null) {
                performer = PerformerHelper(activity, createPlayerOptions())
                performer?.initPlayer()
            }
            performer?.setVolume(0)
            setPlaceholderVisibility(View.GONE, View.VISIBLE)
            videoList?.let { list ->
                bannerView?.apply {
                    setCanLoop(false)
                    setAutoPlay(false)
                    setIndicatorSliderColor(Color.parseColor("#6FFFFFFF"), Color.parseColor("#FF5416"))
                    setIndicatorSlideMode(2)
                    setIndicatorMargin(0, 0, 0, DensityUtil.dip2px(4.0F))
                    setIndicatorGravity(0)
                    setAdapter(VideoBannerAdapter(activity))
                    // pageChangeCallback must already be built by initListener at this point,
                    // because its current value is what gets registered.
                    registerOnPageChangeCallback(pageChangeCallback)
                    create()
                    // The limit of 3 offscreen pages is applied after create().
                    setOffScreenPageLimit(3)
                }
                bannerView?.refreshData(list)
            }
        }
    }

    override fun initListener() {
        if (pageChangeCallback == null) {
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(page: Int) {
                    var view: View? = null
                    // Any exception during the lookup is swallowed, and the page is then simply
                    // not played.
                    try {
                        view = findPageView(page)
                    } catch (e: Exception) {
                    }
                    // Only BannerVideoView pages receive the player. The surface is attached full
                    // size to the page's texture parent, callbacks go to both the view and a
                    // BannerPlaybackListener, and the view is given the performer.
                    if (view != null && view is BannerVideoView) {
                        val layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                        performer?.attachVideoView(view.textureParent, layoutParams)
                        currentView = view
                        performer?.setPlayerCallback(CallbackArray(view, BannerPlaybackListener(this@BannerFragment)))
                        view.setViewAction(performer)
                        val videoUrl = videoList?.get(page)?.url
                        if (videoUrl != null) {
                            // If the selected URL is already playing, the view is notified first.
                            // Playback still restarts from position 0.
                            if (videoUrl == performer?.getPlayingUrl()) {
                                view.onChangeToSameUrl()
                            }
                            GourdLog.info("bannerFragment play position $page : $videoUrl")
                            performer?.startPlay(videoUrl, 0)
                        }
                    }
                }
            }
        }
    }

    private fun findPageView(position: Int): View? {
        var page = position
        // Goes from the banner's first child, a ViewPager2, down to its inner RecyclerView to
        // reach the cached page views.
        val rootView = bannerView?.getChildAt(0)
        if (rootView is ViewPager2 && rootView.childCount > 0) {
            val innerView = rootView[0]
            if (innerView is RecyclerView) {
                var currentPosition = 0
                for (index in 0 until innerView.childCount) {
                    val oldPageView = innerView.getChildAt(index)
                    // When the playing view is found, take the other of the two children
                    if (currentView == oldPageView) {
                        // Example: if the playing view is child 0, page becomes 1; if it is child
                        // 1, page becomes 2 % 2 = 0. If no child matches, the requested position
                        // is used directly as the child index.
                        currentPosition = index + 1
                        page = currentPosition % 2
                        break
                    }
                }
                // An index outside the cached children makes getChildAt return null rather than
                // throw.
                return innerView.getChildAt(page)
            }
        }
        return null
    }

    private fun createPlayerOptions() = PlayerOptionsBuilder().build()

    private fun readSystemVolume() {
        // Saves the music-stream level so that onDestroy can restore it.
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    private fun setPlaceholderVisibility(placeholderVisibility: Int, pageVisibility: Int) {
        val defaultIv = requireView().findViewById<ImageView>(R.id.defaultIv)
        defaultIv.visibility = placeholderVisibility
        bannerView?.visibility = pageVisibility
    }

    internal fun seekToPosition(pos: Int) {
        // Stores pos and also passes it to setVolume. BannerPlaybackListener applies the stored
        // value again after each buffering end.
        performer?.setVolume(pos)
        currentPosition = pos
    }

    internal fun getCurrentPosition() = currentPosition

    internal fun getPerformer() = performer

    override fun onPause() {
        super.onPause()
        performer?.pause()
    }

    override fun onResume() {
        super.onResume()
        performer?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The volume is read before the base class's onViewCreated runs.
        readSystemVolume()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (volume >= 0) {
            // Writes back the saved reading, multiplied by 1000, before the player is released.
            // This step is skipped when no reading was taken.
            performer?.setVolume(volume * 1000)
        }
        performer?.release()
    }

    companion object {

        private const val VIDE_LIST = "video_list"

        /**
         * For a null or empty list the arguments are left unset, and initData then treats the
         * fragment as having no videos.
         */
        fun newInstance(videoList: ArrayList<Video>?): BannerFragment {
            val bannerFragment = BannerFragment()
            if (videoList.isNullOrEmpty()) {
                return bannerFragment
            }
            val bundle = Bundle()
            bundle.putParcelableArrayList(VIDE_LIST, videoList)
            bannerFragment.arguments = bundle
            return bannerFragment
        }
    }
}
