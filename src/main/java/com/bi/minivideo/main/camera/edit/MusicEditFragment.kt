/*
 * Lets the user pick background music for the video being edited, preview it and balance music
 * against the recorded sound with two sliders, then writes the choice into the edit draft.
 * onCreateView binds the views, wires the tab and music lists to the activity-scoped
 * MusicEditViewModel, sets up the sliders and restores any music already on the video filter.
 * Picking from the list, the music store or the clip dialog plays a preview through MSAudioPlayer
 * while the editor's own background track is silenced. The Done and Close buttons call applyMusic,
 * which saves to EditPrivate, sets the track on the video filter and restarts the effect player.
 * musicState decides which of the two players the music slider drives.
 */
package com.bi.minivideo.main.camera.edit

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.utils.isNetworkAvailable
import tv.athena.util.NetworkUtils
import com.yy.mobile.util.StringUtils
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.effect.EffectApplierFragment
import com.bi.minivideo.main.camera.edit.music.MusicAdapter
import com.bi.minivideo.main.camera.edit.music.MusicTabAdapter
import com.bi.minivideo.main.camera.edit.viewmodel.MusicEditViewModel
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig
import com.bi.minivideo.main.camera.record.game.http.MusicBeatManager
import com.bi.minivideo.main.camera.record.model.MagicAudio
import com.bi.minivideo.main.camera.statistic.EditStatistics
import com.bi.minivideo.opt.EditPrivate
import com.bi.minivideo.widget.xrecyclerview.LoadMoreFooterCallback
import com.bi.minivideo.widget.xrecyclerview.XRecyclerView
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicInfo
import com.ycloud.api.videorecord.MediaSampleExtraInfoListener
import com.ycloud.ymrmodel.MediaSampleExtraInfo
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import editdraft.IEditDraftController
import io.reactivex.disposables.CompositeDisposable
import musicstore.MusicStoreLauncher
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import videoeffect.IEffectHolder
import java.io.File

/**
 * Receives callbacks from the tab adapter, the music adapter, the clip dialog, the effect player
 * and the music store, and turns each into a change of musicState plus a call to one of the two
 * players.
 */
class MusicEditFragment :
    EffectApplierFragment(),
    MusicTabAdapter.TabSelectListener,
    MusicAdapter.ItemSelectListener,
    OnMusicClipListener, EditPlayerListener,
    OnMusicActionListener {


    /**
     * Holds the beat-config subscription made in setBgMusicImpl; once disposed in onDestroyView,
     * RxJava disposes anything added later at once.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var musicRecycleView: XRecyclerView
    private lateinit var tabRecycleView: RecyclerView
    private lateinit var mMusicAdd: ImageView
    private lateinit var mMusicClose: ImageView
    private lateinit var mMusicDone: ImageView
    private lateinit var mMusicSeekBar: SeekBar
    private lateinit var mVideoSeekBar: SeekBar

    private lateinit var musicLoadingLayout: View
    private lateinit var musicLoadingView: View
    private lateinit var musicLoadingText: TextView

    /**
     * These three are taken from the base fragment in onCreateView; mEditPrivate is the draft's
     * editable state and is re-read in saveMusicToDraft.
     */
    private lateinit var mIEditDraftController: IEditDraftController
    private lateinit var mEffectHolder: IEffectHolder

    private lateinit var mEditPrivate: EditPrivate
    /**
     * Kept so later calls can tell whether the clip UI is already on screen; dismissClipDialog
     * sets it back to null.
     */
    private var musicClipDialog: DialogFragment? = null


    /**
     * Scoped to the activity, so the lists, tabs and positionMusic outlive this fragment's view
     * and are shared with the activity.
     */
    private lateinit var musicViewmodel: MusicEditViewModel


    /**两个SeekBar 都是设置0-100之间的整数值。
     * 除以volumeScale后变成0-1的比例值
     */
    private val volumeScale: Float = 100f

    private var musicSeekTouched = false
    private var videoSeekTouched = false

    /**
     * The music being previewed; onProgress reads its musicStartTime to keep the preview aligned
     * with the video.
     */
    private var currentMusicInfo: MusicInfo? = null


    companion object {
        const val TAG = "MusicEditFragment"
    }

    /**
     * One of the MusicState constants. PLAYING and SELECTED mean the effect player mixes the
     * music; MUTED and CLIP mean MSAudioPlayer previews it; LOCAL means the no-music item is
     * chosen.
     */
    private var musicState: Int? = MusicState.StateConstants.getStateNone()
    /**
     * Set true by onMusicPrepareState and set back to false whenever a new preview starts;
     * onProgress seeks the preview only when it is true.
     */
    private var musicPrepared: Boolean? = false //音乐prepare是否完成
    /**
     * The view model is fetched here, before onCreateView, because the list, tab and seek-bar
     * setup all read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        musicViewmodel =
            ViewModelProviders.of(requireActivity()).get(MusicEditViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_music_edit, container, false)
        // Setting a click listener makes the root clickable, so taps on empty areas stop here.
        rootView.setOnClickListener { onRootClick(it) }
        // These must be assigned before the init calls below, since initSeekBars reads
        // mEditPrivate and mEffectHolder.
        mIEditDraftController = editDraftController
        mEffectHolder = effectHolder
        mEditPrivate = mIEditDraftController.editPrivate

        // Registered here and toggled in onHiddenChanged so progress callbacks arrive only while
        // the fragment is shown.
        mEffectHolder.addPlayerListener(this)
        bindViews(rootView)
        initMusicList()
        initTabList()
        initSeekBars()
        // Runs after lists and sliders are set up; it may set musicState to PLAYING, which routes
        // later music-slider changes to the effect player.
        restoreSelectedMusic()
        return rootView

    }

    // 消费点击事件
    private fun onRootClick(view: View) {

    }

    /**
     * Gives mVolumeListener a value before any slider callback reads it; reading an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVolumeListener(object : VolumeListener {})
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.dispose()
        (musicRecycleView.adapter as MusicAdapter).onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        MLog.info(TAG, "onDestroy :")
        MSAudioPlayer.INSTANCE.stop()
    }

    /**
     * The video is paused only while this fragment is visible, but the preview player is stopped
     * either way, so onResume has to restart it.
     */
    override fun onPause() {
        super.onPause()
        if (!isHidden) {
            mEffectHolder.pause()
        }
        MSAudioPlayer.INSTANCE.stop()
    }

    /**
     * Restarts the preview only in MUTED or CLIP, where MSAudioPlayer is the one playing music; a
     * downloaded file is preferred over the URL.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            mEffectHolder.resume()
        }
        if (musicState == MusicState.StateConstants.getStateMuted() ||
            musicState == MusicState.StateConstants.getStateClip()
        ) {
            var musicInfo = musicViewmodel.positionMusic
            currentMusicInfo = musicInfo

            MLog.info(TAG, "onResume")
            val musicUrl =
                if (FileUtil.isFileExist(musicInfo?.musicPath)) musicInfo?.musicPath else musicInfo?.musicUrl
            MSAudioPlayer.INSTANCE.play(musicUrl, musicInfo?.toMusicItem())
            // Slider progress 40 gives 0.4 on both channels.
            MSAudioPlayer.INSTANCE.setVolume(
                mMusicSeekBar.progress / volumeScale,
                mMusicSeekBar.progress / volumeScale
            )
        }
    }

    /**
     * Only the listener is toggled here; players keep their state while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        MLog.info(TAG, "onHiddenChanged : $hidden")
        if (hidden) {
            mEffectHolder.removePlayerListener(this)
        } else {
            mEffectHolder.addPlayerListener(this)
        }
    }

    private fun bindViews(root: View) {
        musicRecycleView = root.findViewById(R.id.music_list)
        tabRecycleView = root.findViewById(R.id.music_tab_list)
        mMusicAdd = root.findViewById(R.id.music_add)
        mMusicAdd.setOnClickListener { onMusicAddClick(it) }
        mMusicDone = root.findViewById(R.id.music_done)
        mMusicDone.setOnClickListener { onMusicDoneClick(it) }
        mMusicClose = root.findViewById(R.id.music_close)
        mMusicClose.setOnClickListener { onMusicCloseClick(it) }
        mVideoSeekBar = root.findViewById(R.id.record_seekbar)
        mMusicSeekBar = root.findViewById(R.id.music_seekbar)
        musicLoadingLayout = root.findViewById(R.id.loading)
        musicLoadingView = root.findViewById(R.id.loading_progress)
        musicLoadingText = root.findViewById(R.id.content)
    }

    /**
     * 音频列表配置
     */
    private fun initMusicList() {
        // The footer starts hidden; FootViewCallback shows it while a further page loads.
        val inflater = LayoutInflater.from(context)
        var view = inflater.inflate(R.layout.edit_music_load_more_item, null)
        view.visibility = View.GONE
        musicRecycleView.setFootView(view, FootViewCallback())
        musicRecycleView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {}
            // When the view model reports the current tab has no more pages, the footer is told
            // there is nothing more; otherwise the next page is requested for the current tab.
            override fun onLoadMore() {
                if (musicViewmodel.isCurrentTabEnd()) {
                    musicRecycleView.setNoMore(true)
                    return
                }
                musicViewmodel.requestEditMusicData(true, musicViewmodel.currentTabId)
            }
        })

        musicRecycleView.adapter = MusicAdapter(this@MusicEditFragment, musicViewmodel)
        (musicRecycleView.adapter as MusicAdapter).updateMusicList(musicViewmodel.musicList)
        musicViewmodel.musicListData.observe(
            viewLifecycleOwner,
            Observer { musicItems ->
                MLog.info(TAG, "mCurrentMusicList observe %s", musicItems)
                (musicRecycleView.adapter as MusicAdapter).updateMusicList(musicItems)
                musicRecycleView.loadMoreComplete()
                // The test is true for both null and empty lists, so a null list also shows the
                // no-music message instead of the list.
                if (musicItems?.isEmpty() != false) {
                    showEmptyMusic()
                } else {
                    hideLoading()
                }
            })
        (musicRecycleView.adapter as MusicAdapter).setItemSelectListener(this)
        musicRecycleView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

    }

    /**
     * 音量配置
     */
    private fun initSeekBars() {
        // Progress runs 0 to 100 and is divided by volumeScale, so 75 becomes 0.75.
        mMusicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val setMusicVolume = progress / volumeScale
                    MLog.info(TAG, " setMusicVolume = $setMusicVolume")

                    // In these states the music is mixed by the effect player, so its background
                    // volume is set and the preview player is kept silent.
                    if (musicState == MusicState.StateConstants.getStatePlaying() ||
                        musicState == MusicState.StateConstants.getStateSelected()
                    ) {
                        mEffectHolder.setBackgroundMusicVolume(setMusicVolume)
                        MSAudioPlayer.INSTANCE.setVolume(0f, 0f)
                    } else if (musicState == MusicState.StateConstants.getStateMuted() ||
                        musicState == MusicState.StateConstants.getStateClip()
                    ) {
                        // In the preview states the reverse holds: MSAudioPlayer gets the volume
                        // and the effect player's background track is muted.
                        MSAudioPlayer.INSTANCE.setVolume(setMusicVolume, setMusicVolume)
                        mEffectHolder.setBackgroundMusicVolume(0f)
                    }
                    // The rate goes into the draft in every state, including NONE and LOCAL, where
                    // no player volume changes.
                    mEditPrivate.mMusicRate = setMusicVolume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // A statistics event is reported once per drag, when the finger lifts.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                musicSeekTouched = true
                EditStatistics.report("0006")
                MLog.info(TAG, "onStopTrackingTouch")
            }
        })

        mVideoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The video slider always acts on the effect player, whatever musicState is.
                    val setRecordVolume = progress / volumeScale
                    MLog.info(TAG, " setVideoVolume = $setRecordVolume")
                    // 确认音量监听已设置
                    mVolumeListener
                    mEffectHolder.setVideoVolume(setRecordVolume)
                    mEditPrivate.mVideoRate = setRecordVolume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoSeekTouched = true
                EditStatistics.report("0005")
                MLog.info(TAG, "onStopTrackingTouch")
            }
        })
        // With no video filter the method returns here, so the sliders keep their layout values
        // and applyDefaultVolumeRates is skipped.
        val shellModel = CameraModel.getInstance().getVideoFilter() ?: return
        // With no audio on the filter only the recorded sound can be adjusted; otherwise the video
        // slider is enabled only when the clip has mic audio.
        if (StringUtils.isEmpty(shellModel.getAudioPath())) {
            mVideoSeekBar.isEnabled = true
            mVideoSeekBar.thumb =
                resources.getDrawable(R.drawable.icon_beauty_seekbar) //改变提示图标
            mMusicSeekBar.isEnabled = false
            mMusicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar_unable)
            // Draft rates are scaled back up, so a stored 0.5 puts the thumb at 50.
            mVideoSeekBar.progress = (mEditPrivate.mVideoRate * volumeScale).toInt()
            mMusicSeekBar.progress = (mEditPrivate.mMusicRate * volumeScale).toInt()
        } else {
            mVideoSeekBar.isEnabled = mEffectHolder.haveMicAudio()
            mVideoSeekBar.thumb = resources.getDrawable(
                if (mVideoSeekBar.isEnabled) R.drawable.icon_beauty_seekbar else R.drawable.icon_beauty_seekbar_unable)
            mMusicSeekBar.isEnabled = true
            mMusicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar)
            mVideoSeekBar.progress = (mEditPrivate.mVideoRate * volumeScale).toInt()
            mMusicSeekBar.progress = (mEditPrivate.mMusicRate * volumeScale).toInt()
        }
        // This runs after the sliders take their positions, so the defaults it writes into the
        // draft appear on the sliders only when refreshSeekBars next runs.
        applyDefaultVolumeRates()
    }

    /**
     * Enables the video slider only when there is mic audio and disables the music slider for the
     * no-music item; in LOCAL the thumbs keep their positions, otherwise they reload from the
     * draft rates.
     */
    private fun refreshSeekBars() {

        mVideoSeekBar.isEnabled = mEffectHolder.haveMicAudio() //改变提示图标
        mVideoSeekBar.thumb = resources.getDrawable(
            if (mVideoSeekBar.isEnabled) R.drawable.icon_beauty_seekbar else R.drawable.icon_beauty_seekbar_unable)
        mMusicSeekBar.isEnabled = true
        mMusicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar)
        if (musicState == MusicState.StateConstants.getStateLocal()) {
            mMusicSeekBar.isEnabled = false
            mMusicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbaar_unable)
        } else {
            mVideoSeekBar.progress = (mEditPrivate.mVideoRate * volumeScale).toInt()
            mMusicSeekBar.progress = (mEditPrivate.mMusicRate * volumeScale).toInt()
        }
    }

    /**
     * tab list设置
     */
    private fun initTabList() {
        // Like the music list, the tabs are seeded from the view model and then kept current by
        // its LiveData.
        tabRecycleView.adapter = MusicTabAdapter()
        (tabRecycleView.adapter as MusicTabAdapter).updateTabs(musicViewmodel.tabsOrEmpty)
        musicViewmodel.tabs.observe(
            viewLifecycleOwner,
            Observer { musicTabItems ->
                (tabRecycleView.adapter as MusicTabAdapter).updateTabs(
                    musicTabItems
                )
            })
        (tabRecycleView.adapter as MusicTabAdapter).setTabSelectListener(this)
        tabRecycleView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
    }

    fun selectFirstTab() {
        // Guards against an empty tab list, where selecting index 0 would have no tab to select.
        if ((tabRecycleView.adapter?.itemCount ?: 0) > 0) {
            (tabRecycleView.adapter as MusicTabAdapter).selectTab(0)
            musicRecycleView.scrollToPosition(0)
        }
    }

    private fun hideLoading() {
        musicLoadingLayout.visibility = View.GONE
    }

    private fun showLoading() {
        musicLoadingLayout.visibility = View.VISIBLE
        musicLoadingView.visibility = View.VISIBLE
        musicLoadingText.visibility = View.VISIBLE
        musicLoadingText.setText(R.string.loading)
    }

    /**
     * Hides the spinner but keeps the text, so the panel shows only the no-music message.
     */
    private fun showEmptyMusic() {
        musicLoadingLayout.visibility = View.VISIBLE
        musicLoadingView.visibility = View.GONE
        musicLoadingText.visibility = View.VISIBLE
        musicLoadingText.setText(R.string.no_music)
    }


    private fun updateSeekBarState() {
        refreshSeekBars()
    }

    /**
     * tab list联动
     */
    override fun onTabSelected(position: Int) {
        // A tab with no cached list, or a cached list of size 0, shows loading when online and the
        // empty message offline; a cached entry whose value is null matches neither test and shows
        // nothing.
        if (!musicViewmodel.musicListsByTab.containsKey(position) ||
            musicViewmodel.musicListsByTab.get(position)?.value?.size == 0
        ) {
            if (NetworkUtils.isNetworkAvailable()) {
                showLoading()
            } else {
                showEmptyMusic()
            }
        }
        musicViewmodel.changeTab(position)
    }

    /**
     * Handles the music store result started by onMusicAddClick; without data or a music_info item
     * nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        val musicItem: MusicItem = data.getParcelableExtra<MusicItem>("music_info")
            ?: return
        val musicStartTime = data.getIntExtra("music_start_time", 0)

        // The previous pick is cleared first so only the new music is marked selected.
        musicViewmodel.positionMusic?.let { it.selected = false }
        val musicInfo = MusicInfo.createFrom(musicItem, musicStartTime)
        musicViewmodel.selectMusic(musicInfo)

        selectFirstTab()

        // The view model receives the real start time, while currentMusicInfo is built with 0.
        currentMusicInfo = MusicInfo.createFrom(musicItem, 0)
        // SELECTED means the music is applied straight to the effect player, so the preview is
        // stopped and muted below.
        musicState = MusicState.StateConstants.getStateSelected()

        MSAudioPlayer.INSTANCE.stop()
        MSAudioPlayer.INSTANCE.setVolume(0f, 0f)
        // Passes the video slider ratio, then the music slider ratio, to the effect player.
        mEffectHolder.setVolume(
            mVideoSeekBar.progress.toFloat() / volumeScale,
            mMusicSeekBar.progress.toFloat() / volumeScale
        )
        prepareMusic(musicItem, musicStartTime)
    }

    /**
     * callback
     */
    fun onBackPressed(): Boolean {
        // Goes through the Done path, so Back applies the current choice and closes the panel; it
        // then returns false to its caller.
        mMusicDone.performClick()
        return false
    }

    /**
     * The no-music item moves to LOCAL; any other item starts a preview in MUTED.
     */
    override fun onItemSelected(musicInfo: MusicInfo) {
        musicState =
            if (musicInfo == musicViewmodel.noMusicItem) MusicState.StateConstants.getStateLocal() else MusicState.StateConstants.getStateMuted()

        refreshSeekBars()
        MLog.info(
            TAG,
            "musicProgress " + mMusicSeekBar.progress + " videoProgress " + mVideoSeekBar.progress
        )

        currentMusicInfo = musicInfo
        // The effect player's own background track is muted so only the preview is heard.
        mEffectHolder.setBackgroundMusicVolume(0f)
        musicPrepared = false

        if (musicState != MusicState.StateConstants.getStateLocal()) {
            // A missing musicPath becomes an empty path, which never exists, so the URL is used.
            val musicPath = if (File(musicInfo.musicPath ?: "").exists()) currentMusicInfo?.musicPath else currentMusicInfo?.musicUrl
            MSAudioPlayer.INSTANCE.play(musicPath, musicInfo.toMusicItem())
            MSAudioPlayer.INSTANCE.setVolume(
                mMusicSeekBar.progress / volumeScale,
                mMusicSeekBar.progress / volumeScale
            )

        } else {
            // For the no-music item the preview is silenced and stopped.
            MSAudioPlayer.INSTANCE.setVolume(0f, 0f)
            MSAudioPlayer.INSTANCE.stop()
        }
    }

    override fun onPlayStarted() {}
    override fun onPlayPaused() {}
    override fun onPlayCompleted() {}
    override fun onPrepared() {}

    /**
     * Restarts the video from the beginning when the clip UI is opened.
     */
    override fun onClipClick(item: MusicItem) {
        mEffectHolder.seekTo(0)
    }


    // 音乐文件不存在时只设置原声音量
    private fun applyMusicTrack() {
        // When the draft's music file is missing, the track is set with music volume 0 and the
        // method returns, skipping beat config and the player restart.
        if (!FileUtil.isFileExist(mEditPrivate.musicPath)) {
            CameraModel.getInstance().getVideoFilter().setBackgroundMusic(
                mEditPrivate.musicPath,
                mEditPrivate.mVideoRate,
                0.0f,
                mEditPrivate.mMusicStartTime
            )
            return
        }
        setBgMusicImpl()
    }

    /**
     * Sets the track on the video filter, then loads beat config in the background; setVideoFilter
     * and start run right away, before the config arrives.
     */
    private fun setBgMusicImpl() {
        val shellModel = CameraModel.getInstance().getVideoFilter()
        shellModel.setBackgroundMusic(
            mEditPrivate.musicPath,
            mEditPrivate.mVideoRate,
            mEditPrivate.mMusicRate,
            mEditPrivate.mMusicStartTime
        )
        // Cleared first so rhythm data from an earlier track is not applied while the new config
        // loads.
        effectHolder!!.setExtraInfoListener(null)
        compositeDisposable.add(
            MusicBeatManager.getInstance().loadBeatConfig(
                mEditPrivate.musicId,
                mEditPrivate.beatConfigPath
            )
                .subscribe(
                    { musicBeatConfig: MusicBeatConfig? ->
                        effectHolder!!.setExtraInfoListener(object : MediaSampleExtraInfoListener {
                            override fun onRequestExtraInfo(mediaSampleExtraInfo: MediaSampleExtraInfo) {
                                // Supplies the effect player's current audio time and delegates to
                                // the timed variant.
                                onRequestExtraInfoAt(mediaSampleExtraInfo, effectHolder!!.getCurrentAudioTime())
                            }

                            override fun onRequestExtraInfoAt(
                                mediaSampleExtraInfo: MediaSampleExtraInfo,
                                l: Long
                            ) {
                                // Only positive times are looked up, and each lookup adds the
                                // music start offset: start 3000 with audio time 1200 looks up
                                // 4200.
                                if (musicBeatConfig != null) {
                                    if (l > 0) {
                                        val rhythmInfo_beat =
                                            musicBeatConfig.findRhythmInfoBeat(
                                                mEditPrivate.mMusicStartTime + l
                                            )
                                        if (rhythmInfo_beat != null) {
                                            MLog.debug(
                                                TAG,
                                                "[audioTime:%d][quality:%f]",
                                                l,
                                                rhythmInfo_beat.quality
                                            )
                                            mediaSampleExtraInfo.setRhythmQuality(rhythmInfo_beat.quality)
                                        }
                                        val rhythmInfo_pcm =
                                            musicBeatConfig.findRhythmInfoPcm(
                                                mEditPrivate.mMusicStartTime + l
                                            )
                                        if (rhythmInfo_pcm != null) {
                                            MLog.debug(
                                                TAG,
                                                "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]",
                                                l,
                                                rhythmInfo_pcm.strengthRatio,
                                                rhythmInfo_pcm.smoothStrengthRatio
                                            )
                                            mediaSampleExtraInfo.setRhythmStrengthRatio(
                                                rhythmInfo_pcm.strengthRatio
                                            )
                                            mediaSampleExtraInfo.setRhythmSmoothRatio(
                                                rhythmInfo_pcm.smoothStrengthRatio
                                            )
                                        }
                                    }
                                }
                            }
                        })
                    },
                    { throwable: Throwable ->
                        MLog.warn(
                            TAG,
                            throwable.toString()
                        )
                    })
        )
        // The filter now carries the new track; start makes the effect player play it.
        effectHolder!!.setVideoFilter(shellModel)
        effectHolder!!.start()
    }

    // 填充默认参数
    private fun applyDefaultVolumeRates() {
        // Picks rates from the draft: no music with magic audio gives music 1 and video 0; no
        // music and no magic audio gives 0.5 each; music with magic audio gives 0.5 and 0.25;
        // music alone gives 1 and 0.
        val magicAudioList = MagicAudio.convertJsonToMagicAudioList(mEditPrivate.mMagicAudioPathList)
        if (TextUtils.isEmpty(mEditPrivate.musicPath) && TextUtils.isEmpty(mEditPrivate.mBackMusicPath)) {
            if (magicAudioList.isNotEmpty()) {
                mEditPrivate.mMusicRate = 1.0f
                mEditPrivate.mVideoRate = 0.0f
            } else {
                mEditPrivate.mMusicRate = 0.5f
                mEditPrivate.mVideoRate = 0.5f
            }
        } else if (magicAudioList.isNotEmpty()) {
            mEditPrivate.mMusicRate = 0.5f
            mEditPrivate.mVideoRate = 0.25f
        } else {
            mEditPrivate.mMusicRate = 1.0f
            mEditPrivate.mVideoRate = 0.0f
        }
        // The two overrides run last, and the source check runs after the game-expression check,
        // so it wins when both apply.
        if (mEditPrivate.mHasGameExpression && !TextUtils.isEmpty(mEditPrivate.musicPath)) {
            mEditPrivate.mMusicRate = 1.0f
            mEditPrivate.mVideoRate = 0.0f
        }
        if (mEditPrivate.source == 1) {
            mEditPrivate.mMusicRate = 0.5f
            mEditPrivate.mVideoRate = 0.5f
        }
    }

    // 恢复音频数据
    private fun restoreSelectedMusic() {
        // Runs only when the video filter already has audio, so the panel opens showing the music
        // the draft already holds.
        val shellModel = CameraModel.getInstance().getVideoFilter() ?: return
        if (!StringUtils.isEmpty(shellModel.getAudioPath())) {
            // Any value other than 1 counts as not local, so 2 becomes 0.
            val isLocalMusic = if (mEditPrivate.mLocalMusic == 1) 1 else 0
            val musicItem = musicViewmodel
                .getMusicItem(mEditPrivate.musicId, isLocalMusic)
            if (musicItem != null) {
                val musicInfo = MusicInfo.createFrom(musicItem, 0)
                musicInfo.musicStartTime = mEditPrivate.mMusicStartTime
                musicViewmodel.selectMusic(musicInfo)
            } else {
                // When the draft's music is not in the cached list, the no-music item is left
                // unselected so nothing appears chosen.
                musicViewmodel.noMusicItem.selected = false
            }
            // PLAYING because the track is already mixed by the effect player, not by the preview
            // player.
            musicState = MusicState.StateConstants.getStatePlaying()
        }
    }

    // prepare音频并且保存到草稿
    private fun prepareMusic(musicItem: MusicItem?, selectedTime: Int) {
        // Saving comes first because applyMusicTrack reads the path, rates and start time from
        // mEditPrivate.
        saveMusicToDraft(musicItem, selectedTime)
        applyMusicTrack()
        updateSeekBarState()
    }

    /**
     * Commits the music to the draft and the effect player, stops the preview and marks the music
     * as mixed by the effect player.
     */
    fun applyMusic(musicInfo: MusicItem, selectedTime: Int) {
        prepareMusic(musicInfo, selectedTime)
        MSAudioPlayer.INSTANCE.stop()
        musicState = MusicState.StateConstants.getStatePlaying()
    }

    // 保存音频数据到草稿箱
    private fun saveMusicToDraft(musicInfo: MusicItem?, musicStartTime: Int) {
        // Does nothing for a null item or when the controller has no editPrivate; otherwise it
        // refreshes mEditPrivate before writing.
        if (musicInfo == null) return
        if (editDraftController?.editPrivate == null) return
        mEditPrivate = editDraftController!!.editPrivate
        mEditPrivate.musicId = musicInfo.id
        mEditPrivate.mLocalMusic = musicInfo.isLocalMusic
        mEditPrivate.musicName = musicInfo.name
        mEditPrivate.artistName = musicInfo.singer
        mEditPrivate.musicPath = musicInfo.musicPath
        mEditPrivate.beatConfigPath = musicInfo.beatConfigPath
        mEditPrivate.mMusicStartTime = musicStartTime
        editDraftController!!.setModified(true)
        // Only positive ids are reported to statistics.
        if (musicInfo.id > 0) {
            EditStatistics.info.musicId =
                musicInfo.id.toString() + ""
        }
    }

    // 打开裁剪界面
    fun showMusicClipDialog(musicInfo: MusicItem, musicStartTime: Int) {
        //已经弹出裁剪UI，则return
        if (musicClipDialog != null && musicClipDialog!!.dialog != null &&
            musicClipDialog!!.dialog!!.isShowing
        ) {
            MLog.info(TAG, "onMusicClipResponse short 500")
            return
        }
        if (musicInfo.musicPath.isNullOrEmpty()) return
        val musicStoreService =
            Axis.getService(IMusicStoreService::class.java)
        // The effect player's duration is divided by 1000 before it is passed as the clip limit.
        musicClipDialog = musicStoreService?.getMusicClipComponent(
            musicInfo, effectHolder.duration / 1000, this, false, musicStartTime, null)
        if (musicClipDialog?.dialog?.isShowing == true) return
        musicClipDialog!!.show(requireFragmentManager(), "MusicClipCompoent")
        var showClipTime = System.currentTimeMillis()
    }

    // 关闭裁剪界面
    private fun dismissClipDialog() {
        // dismissAllowingStateLoss lets this run after the activity has saved its state.
        if (musicClipDialog != null) {
            musicClipDialog!!.dismissAllowingStateLoss()
            musicClipDialog = null
        }
    }

    /**
     * Called when clipping ends; the chosen start time is stored on positionMusic and the preview
     * restarts from it in CLIP state.
     */
    override fun onMusicActionDone(item: MusicItem, musicStartTime: Int, endTime: Int) {
        MLog.info(
            TAG,
            "onMusicActionDone = " + item.name + " musicStartTime = " + musicStartTime
        )
        dismissClipDialog()

        musicViewmodel.positionMusic?.let { it.musicStartTime = musicStartTime }
        currentMusicInfo =
            musicViewmodel.positionMusic
        musicState = MusicState.StateConstants.getStateClip()
        musicPrepared = false


        MSAudioPlayer.INSTANCE.play(item.musicPath, item)
        MSAudioPlayer.INSTANCE.seekTo(musicStartTime)
        MSAudioPlayer.INSTANCE.setVolume(mMusicSeekBar.progress / volumeScale, mMusicSeekBar.progress / volumeScale)

        // The video restarts at 0 with its music channel at 0, so the audible music comes only
        // from the preview.
        mEffectHolder.seekTo(0)
        mEffectHolder.setVolume(
            mVideoSeekBar.progress.toFloat() / volumeScale,
            0f)


    }

    override fun onMusicActionClose(item: MusicItem, endTime: Int) {
        // Closing the clip dialog counts as finishing it with the start time already stored, or 0
        // when nothing is selected.
        val musicStartTime = if (musicViewmodel.positionMusic == null) 0 else musicViewmodel.positionMusic!!.musicStartTime
        onMusicActionDone(item, musicStartTime, endTime)
    }

    /**
     * 按钮点击
     */

    private fun onMusicAddClick(view: View) {
        // The effect player's duration is divided by 1000 and truncated to give the store's
        // maximum length.
        val maxDuration = (mEffectHolder.duration / 1000).toInt()
        MusicStoreLauncher.launch(getEditActivity(), 5, maxDuration, "music_from_edit")
    }

    /**
     * No selection closes the panel without changes; the no-music item clears the track; SELECTED
     * skips apply because onActivityResult already applied it; other states apply the cached item
     * or try to download it.
     */
    private fun onMusicDoneClick(view: View) {
        currentMusicInfo = musicViewmodel.positionMusic
        if (currentMusicInfo == null) {
        } else if (currentMusicInfo == musicViewmodel.noMusicItem) {
            val musicItem = MusicBeatManager.getInstance().toMusicItem(currentMusicInfo)
            applyMusic(musicItem!!, 0)
            mEffectHolder.setBackgroundMusicVolume(0f)
            EditStatistics.info.selectedMusicId = "0"
            EditStatistics.info.musicFrom = "0"
        } else {
            val musicInfo: MusicInfo = currentMusicInfo!!
            val musicId = musicInfo.id.toString()
            if (musicState != MusicState.StateConstants.getStateSelected()) {
                // Records the pick in statistics only when it is being previewed and differs from
                // the music already applied.
                if ((musicState == MusicState.StateConstants.getStateClip() ||
                        musicState == MusicState.StateConstants.getStateMuted()) &&
                    currentMusicInfo != musicViewmodel.appliedMusic
                ) {
                    EditStatistics.info.selectedMusicId = musicId
                    EditStatistics.info.musicFrom = "4"
                }
                val musicItem = musicViewmodel.getMusicItem(musicInfo.id, musicInfo.isLocalMusic)
                // When the item is not cached, a download starts if online, or a toast is shown if
                // offline; the panel closes either way.
                if (musicItem == null) {
                    // 音频没下载过，try下载
                    if (NetworkUtils.isNetworkAvailable()) {
                        (musicRecycleView.adapter as MusicAdapter).downloadMusic(musicInfo, 1)
                    } else {
                        ToastUtils.showToast(getString(R.string.str_network_less_music))
                    }
                } else {
                    applyMusic(musicItem, musicInfo.musicStartTime)
                }
            }
        }
        getEditActivity().closeMusicEdit()
    }

    private fun onMusicCloseClick(view: View) {
        // Close always applies the no-music item, whatever was previewed.
        currentMusicInfo = musicViewmodel.noMusicItem
        val musicItem = MusicBeatManager.getInstance().toMusicItem(currentMusicInfo)
        applyMusic(musicItem!!, 0)
        EditStatistics.info.selectedMusicId = "0"
        EditStatistics.info.musicFrom = "0"
        getEditActivity().closeMusicEdit()
    }

    /**
     * Runs only while resumed; when the preview is ready, the video restarts at 0 so both begin
     * together, with the effect player's music muted.
     */
    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MSPlayerPreparedEvent) {
        if (isResumed) {
            MLog.info(TAG, "onMusicPrepareState music cache finish")
            musicPrepared = true

            mEffectHolder.seekTo(0)
            mEffectHolder.setVolume(
                mVideoSeekBar.progress.toFloat() / volumeScale,
                0f)
        }
    }

    /**
     * Ignored unless musicState is MUTED or CLIP; null also returns.
     */
    override fun onProgress(currentTime: Long, duration: Long) {
        if ((musicState == null || musicState != MusicState.StateConstants.getStateMuted()) && (musicState == null || musicState != MusicState.StateConstants.getStateClip())) {
            return
        }
        // When the video wraps to 0 after the preview is ready, the preview seeks back to the
        // start time, e.g. 5000, unless the clip dialog is showing.
        if (musicPrepared == true && currentTime == 0L) {
            if (musicClipDialog != null) {
                val dialog = musicClipDialog!!.dialog
                if (dialog != null && dialog!!.isShowing) {
                    MLog.info(TAG, "musicClipCompoent is showing ")
                    return
                }
            }
            val startTime = if (currentMusicInfo == null) 0 else currentMusicInfo!!.musicStartTime
            MLog.info(TAG, "onProgress curTime = $currentTime, startTime = $startTime, duration = $duration")
            MSAudioPlayer.INSTANCE.seekTo(startTime)
        }
    }

    /**
     * Constants for musicState; each value is read through the getter of the same name.
     */
    interface MusicState {
        companion object StateConstants {
            const val STATE_NONE = 0
            const val STATE_PLAYING = 1
            const val STATE_SELECTED = 2
            const val STATE_CLIP = 3
            const val STATE_MUTED = 4
            const val STATE_LOCAL = 5
            fun getStatePlaying(): Int {
                return STATE_PLAYING
            }

            fun getStateSelected(): Int {
                return STATE_SELECTED
            }

            fun getStateClip(): Int {
                return STATE_CLIP
            }

            fun getStateNone(): Int {
                return STATE_NONE
            }

            fun getStateMuted(): Int {
                return STATE_MUTED
            }

            fun getStateLocal(): Int {
                return STATE_LOCAL
            }

        }

    }


    /**
     * 当音频分页加载时footView使用
     */
    class FootViewCallback : LoadMoreFooterCallback {
        override fun showFootView(yourFooterView: View) {
            yourFooterView.visibility = View.VISIBLE
        }

        override fun updateFootView(yourFooterView: View, isShow: Boolean) {
            yourFooterView.visibility = View.GONE
        }
    }

    /**
     * Set in onViewCreated before any slider callback can read it.
     */
    private lateinit var mVolumeListener: VolumeListener

    /**
     * A null listener throws here because of the non-null assertion.
     */
    fun setVolumeListener(listener: VolumeListener?) {
        mVolumeListener = listener!!
    }

    interface VolumeListener {}
}
