/*
 * Both entry points pass the id and an optional title to onCreate. onCreate sets up one
 * SmallVideoPlayer, a snapping list whose adapter pages through VideoListViewModel, and observers
 * that add the loaded videos. playVisible moves the player's texture view into the holder filling
 * the screen and records it in playing. The cover toggle, the play callbacks and the lifecycle
 * methods then act on that holder. retain() in onCreate is paired with release() in onDestroy.
 */
package videochannel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import channel.ChannelManager
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.player.SmallVideoPlayer
import com.obdelia.luluchatchannel.player.SmallVideoPrepareManager
import com.obdelia.luluchatchannel.playvideo.PlayVideoAdapter
import com.obdelia.luluchatchannel.service.ChannelOption
import com.obdelia.luluchatchannel.videolist.VideoListViewModel
import com.obdelia.luluchatchannel.widget.ChannelBaseRecyclerView
import com.obdelia.luluchatchannel.widget.ContentLinearLayoutManager
import listener.PlayListener

/**
 * The promoted video channel: its videos one screen each, the one in view played by a SmallVideoPlayer.
 * With a title it shows the channel's list from the video [EXTRA_ID] on; without one it plays that video
 * first. The next page of the list loads when its end comes into view.
 */
class ChannelActivity : AppCompatActivity(), PlayListener {

    companion object {
        private const val EXTRA_ID = "ch_id"
        private const val EXTRA_TITLE = "ch_title"

        fun start(context: Context, userId: Long, option: ChannelOption) {
            open(context, userId, null, option)
        }

        fun startWithTitle(context: Context, title: String, userId: Long, option: ChannelOption) {
            open(context, userId, title, option)
        }

        private fun open(context: Context, id: Long, title: String?, option: ChannelOption) {
            // ChannelManager gets the Application and the option before the activity is launched.
            ChannelManager.setApplication(context.applicationContext as android.app.Application)
            ChannelManager.setChannelOption(option)
            val intent = Intent(context, ChannelActivity::class.java)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    lateinit var viewModel: VideoListViewModel
    lateinit var adapter: PlayVideoAdapter
    lateinit var player: SmallVideoPlayer
    private lateinit var recyclerView: ChannelBaseRecyclerView
    private var topId = 0L
    /**
     * The holder that currently hosts the player's texture view; it stays null until playVisible
     * first finds one.
     */
    private var playing: PlayVideoAdapter.VideoHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ch_channel_activity)
        topId = intent.getLongExtra(EXTRA_ID, 0L)
        val title = intent.getStringExtra(EXTRA_TITLE)
        findViewById<TextView>(R.id.ch_title).text = title ?: ""

        // The preloader of the channel's videos, in this session's cache folder.
        SmallVideoPrepareManager.downloadManager
        player = SmallVideoPlayer(this)
        // One player serves the whole list, and playListener routes onPlayStart and onPlayError
        // back to this activity.
        player.attachPlayer()
        player.playListener = this

        recyclerView = findViewById(R.id.ch_video_list)
        recyclerView.layoutManager = ContentLinearLayoutManager(this)
        // Snapping leaves one item filling the screen, so the first visible position is the one to
        // play.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        adapter = PlayVideoAdapter(this)
        adapter.bindToRecyclerView(recyclerView)
        // Each further page starts from the view model's nextId for the same channel video.
        adapter.setOnLoadMoreListener({ viewModel.loadVideoPage(viewModel.nextId, topId) }, recyclerView)
        adapter.setListener(object : PlayVideoAdapter.VideoClickListener {
            override fun onCoverClick(view: View) = togglePlay()
            override fun onVideoClick(view: View, item: VideoItem?) {}
        })
        // The video in view plays once the list is laid out, and again after each scroll.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener { playVisible() }
        // Only the IDLE state counts, so positions passed during a fling start nothing.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) playVisible()
            }
        })

        VideoListViewModel.retain()
        viewModel = ViewModelProvider(this).get(VideoListViewModel::class.java)
        // A single video from loadVideoDetail is shown as a one-item list, and null is ignored.
        viewModel.videoLiveData.observe(this) { video -> video?.let { show(listOf(VideoItem.from(it))) } }
        viewModel.pageLiveData.observe(this) { page ->
            if (!page.success) {
                // On failure nothing is added; the adapter marks the load as failed and errorMsg
                // is shown.
                adapter.loadMoreFail()
                Toast.makeText(this, page.errorMsg, Toast.LENGTH_SHORT).show()
                return@observe
            }
            show(page.data ?: emptyList())
            // loadMoreEnd ends paging, while loadMoreComplete lets the next page load when the end
            // is reached.
            if (page.isEnd) adapter.loadMoreEnd() else adapter.loadMoreComplete()
        }
        // With no title, this loads that one video's details; with a title, it loads the first
        // page (id 0) of the list from that video.
        if (title == null) viewModel.loadVideoDetail(topId) else viewModel.loadVideoPage(0, topId)
    }

    /** Adds the videos not shown yet (the played video comes again at the top of its list). */
    private fun show(items: List<VideoItem>) {
        // E.g. with video 7 shown and a page of 7, 8 and 9, only 8 and 9 are added.
        adapter.addData(items.filter { item -> adapter.data.none { it.id == item.id } })
    }

    /** Plays the video in view, in its item, once it is not the one playing. */
    private fun playVisible() {
        // Returns when the position has no laid-out VideoHolder.
        val holder = recyclerView.findViewHolderForAdapterPosition(recyclerView.firstVisibleItemPosition())
            as? PlayVideoAdapter.VideoHolder ?: return
        val item = holder.item ?: return
        // The global layout listener fires on every layout, so this check keeps the same video
        // from restarting.
        if (holder === playing) return
        // The previous holder is reset before the player moves on.
        playing?.resetItem()
        playing = holder
        val view = player.textureView ?: return
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        // The view was taken out of its old parent just above, because a View can have only one
        // parent and addView would otherwise throw.
        holder.textureLay.addView(view)
        // The loading state shows until onPlayStart reports the first frame.
        holder.showLoading()
        player.play(VideoBean(item.id, item.coverUrl, item.videoUrl))
    }

    private fun togglePlay() {
        val holder = playing ?: return
        // A holder that needs a retry replays first. Otherwise the tap pauses a playing video or
        // resumes a paused one.
        when {
            holder.isNeedRetry() -> player.replay()
            player.isPlaying -> {
                player.pausePlayer()
                holder.showPauseVisible(true)
            }
            else -> {
                player.resumePlayer()
                holder.playVideo()
            }
        }
    }

    override fun onPlayStart(video: VideoBean?) {
        playing?.playFirstFrameShow()
    }

    override fun onPlayError(code: Int) {
        playing?.playError()
    }

    override fun onPause() {
        super.onPause()
        player.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        // With no holder playing, null != true holds, so resumePlayer still runs.
        if (playing?.isStopping() != true) player.resumePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stopPlayer()
        player.detachPlayer()
        VideoListViewModel.release()
    }
}
