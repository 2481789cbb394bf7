/*
 * Shows a bottom dialog where the user scrolls an audio waveform to pick where a fixed-length
 * segment starts, plays the audio while scrolling, and then either crops that segment into a new
 * file or just reports the chosen start. newInstance packs the item and clip length into
 * arguments; onCreate reads them and measures the file's length, and onViewCreated wires the wave
 * view and buttons, starts playback and positions the wave. MusicWaveLayout scroll callbacks
 * update mMusicStartPosition and the time labels, which the confirm button later reads. Cropper
 * callbacks are posted to the main-thread handler; onDestroy cancels the cropper and detaches the
 * listener.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.baseui.basecomponent.BaseDialogFragment
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener

import io.reactivex.disposables.Disposable

import java.security.InvalidParameterException

import com.ycloud.api.process.MediaListener

import kotlinx.android.synthetic.main.music_store_dialog_clip.*

import com.yy.mobile.util.log.MLog

import tv.athena.util.common.ScreenUtils
import tv.athena.util.common.SizeUtils

/**
 * 音乐片段裁剪(剪切)dialog.
 */
class MusicClipComponent : BaseDialogFragment(), MusicWaveLayout.OnMusicScrollListener {

    /**
     * Read from arguments in onCreate, which throws if it or its path is null, so the later !!
     * uses rely on onCreate having passed.
     */
    internal var musicItem: MusicItem? = null
    /**
     * Length of the segment to cut, in seconds; 0 if the argument is missing.
     */
    internal var mClipDurationS: Long = 0
    /**
     * Whole file length in ms from getDuration; stays 0 when the metadata cannot be read.
     */
    internal var mMusicDurationMs: Long = 0
    /**
     * Start of the chosen segment in ms, written by onMusicScrolling and read by the buttons and
     * the crop callbacks.
     */
    internal var mMusicStartPosition = 0
    /**
     * Lets onMusicScrollDone start playback only once; initStartMusic sets it, initMusicUI does
     * not.
     */
    private var hasPlayMusic: Boolean = false
    internal var onActionListener: OnMusicActionListener? = null

    /**
     * Created lazily by showProgressDialog and reused for later crops.
     */
    internal var progressDialog: MSProgressDialog? = null

    /**
     * Cropper callbacks are posted here so dialog and listener work runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var musicPath: String? = null
    private var musicCropper: MyMusicCropper? = null
    private var beatConfigDisposable: Disposable? = null
    private var defaultConfigDisposable: Disposable? = null

    /**
     * Dropping the listener stops any further done or close reports after the dialog is finished.
     */
    internal fun clearEnv() {
        if (onActionListener != null) {
            onActionListener = null
        }
    }

    /**
     * 获取音频时长
     * @return 时长,单位是ms
     */
    private fun getDuration(filepath: String?): Long? {
        // Any exception, such as an unreadable path, yields null, and so does a missing duration
        // key.
        return try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(filepath)
            val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            mmr.release()
            // The metadata value is text in ms, so "215000" becomes 215000.
            duration?.toLong()
        } catch (ex: Exception) {
            MLog.error(TAG, "getDuration error=$ex")
            null
        }
    }

    internal fun hide() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is
        // saved; any other failure is only printed.
        try {
            hideProgressDialog()
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun hideProgressDialog() {
        // Copied to a local so the null check and isShowing apply to one value.
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            progressDialog?.dismiss()
        }
    }

    private fun initListeners() {
        // 取消已选择的音乐素材
        cancelBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                MSAudioPlayer.stop()
                onActionListener?.onMusicActionClose(musicItem!!, (mMusicDurationMs / 1000).toInt())
                clearEnv()
                hide()
            }
        })
        
        actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // With no listener nothing is reported, and the dialog stays open.
                if (onActionListener == null) {
                    return
                }
                MSAudioPlayer.stop()
                val musicDuration = (mMusicDurationMs / 1000)
                // Without a launch option a real crop is the default.
                val needRealClip = MSServices.launchOption?.needRealClip ?: true
                if (needRealClip) {
                    // The dialog stays open until the cropper's onEnd reports and hides it.
                    startCrop(musicPath, mMusicStartPosition, mClipDurationS.toInt())
                } else {
                    // Reports the start in ms and the full file length in seconds, without
                    // creating a clip file.
                    onActionListener?.onMusicActionDone(musicItem!!, mMusicStartPosition, musicDuration.toInt())
                    clearEnv()
                    hide()
                }
            }
        })
    }

    private fun initMusicData() {
        musicItem?.let {
            //音频与节拍配合
            val beatConfig = MSBeatManager.getMusicBeatConfigFromCache(it.id)
            if (beatConfig != null) {
                MLog.debug(TAG, "MusicBeatConfig id %s name %s has beat config", it.id, it.name)
                waveView?.setBeatData(beatConfig.mPcmInfos)
                initStartMusic()
            } else {
                MLog.warn(TAG, "MusicBeatConfig id %s name %s no beat config", it.id, it.name)
                waveView?.setBeatData(null)
                initStartMusic()
            }
        }
    }

    private fun initMusicUI() {
        // Starts playback from the beginning as soon as the view exists.
        MSAudioPlayer.play(musicPath, musicItem)
        startTimeTv?.text = MusicStoreUtils.formatTimeText(0)
        endTimeTv?.text = MusicStoreUtils.formatTimeText(mClipDurationS)
        waveView?.setMusicDuration(mMusicDurationMs.toInt())
        // A 10 s file with a 15 s clip gives 10000 < 15000, so the text says scrolling is not
        // possible.
        if (mMusicDurationMs < mClipDurationS * 1000) {
            clipTv?.setText(R.string.music_store_clip_refused_scrolled)
        } else {
            clipTv?.setText(R.string.music_store_clip_can_scrolled)
        }
    }

    private fun initStartMusic() {
        // A start of 0 plays from the beginning and runs the wave from 0; otherwise only the wave
        // is scrolled to that time.
        if (mMusicStartPosition > 0) {
            waveView?.scrollToByTime(
                    mMusicStartPosition)

        } else {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
            waveView?.start(0)
        }
    }

    private fun initViews() {
        waveView?.let {
            it.setOnMusicScrollListener(this)
            // The cut window is given in seconds and one page spans the screen width.
            it.setCutMusicDuring(mClipDurationS.toInt())
            it.setOnePageWidth(ScreenUtils.getScreenWidth());
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or other cancel stops playback, which onDestroy does not do.
        MSAudioPlayer.stop()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
        arguments?.let {
            musicItem = it.getParcelable(KEY_MUSIC_ITEM)
            mClipDurationS = it.getLong(KEY_CLIP_DURATION_S)
        }
        // The safe call makes this throw both when the item is missing and when its path is null.
        if (musicItem?.musicPath == null) {
            throw InvalidParameterException("music item or path is null.")
        }

        musicPath = musicItem!!.musicPath
        // A null duration leaves mMusicDurationMs at 0.
        val duration = getDuration(musicPath)
        if (duration != null) {
            mMusicDurationMs = duration
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.run {
            setWindowAnimations(R.style.MusicStoreClipDialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // While this flag is set the window does not take input focus; onStart clears it
            // again.
            setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    SizeUtils.dp2px(172f))
            setGravity(Gravity.BOTTOM)
        }
        setImmersiveSticky()

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val inflaterOfFragment = MSServices.getThemeLayoutInflater4Fragment(this)
        return inflaterOfFragment.inflate(R.layout.music_store_dialog_clip, container, false)
    }

    override fun onDestroy() {
        // Each subscription is disposed only if still live.
        beatConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                beatConfigDisposable = null
            }
        }
        defaultConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                defaultConfigDisposable = null
            }
        }

        // Cancels and releases the cropper of the most recent crop, the only one the field holds.
        musicCropper?.cancel()
        musicCropper?.release()

        // The wave view is looked up from the root view by id and told to tear down.
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.onDestroy()

        clearEnv()

        super.onDestroy()
    }

    override fun onMusicScrollDone(position: Int, startPosition: Int) {
        // Starts playback on the first finished scroll if initStartMusic did not already.
        if (!hasPlayMusic) {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
        }
        // Seeks the player to the scrolled position and restarts the wave animation from the
        // segment start.
        MSAudioPlayer.seekTo(position)
        waveView?.start(startPosition)
    }

    /**
     * The parameter shadows the field; the value is ms and the labels show seconds, so 34500 ms
     * with a 15 s clip shows 34 and 49.
     */
    override fun onMusicScrolling(mMusicStartPosition: Int) {
        this.mMusicStartPosition = mMusicStartPosition
        val mStartTimeDuration = (mMusicStartPosition / 1000).toLong()
        startTimeTv?.text = MusicStoreUtils.formatTimeText(mStartTimeDuration)
        endTimeTv?.text = MusicStoreUtils.formatTimeText(mStartTimeDuration + mClipDurationS)
    }

    override fun onResume() {
        super.onResume()
        waveView?.resume()

        setImmersiveSticky()
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.run {
            val params = attributes
            // Dims what is behind the dialog to 70 percent.
            params.dimAmount = 0.7f
            attributes = params

            // Clears the flag set in onCreateDialog so the dialog can take focus once started.
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onStop() {
        super.onStop()

        // Stops the wave view whenever the dialog stops; onResume resumes it.
        waveView?.stop(true)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // initViews must register the scroll listener and cut length before initMusicUI sets the
        // duration, and checkBeatConfig runs before initMusicData reads the beat cache.
        initViews()
        initListeners()
        initMusicUI()
        MSBeatManager.checkBeatConfig(musicItem)
        initMusicData()
    }

    /**
     * 设置沉浸式粘粘模式.
     */
    private fun setImmersiveSticky() {
        // Sets fullscreen and, from API 19, immersive sticky mode, where a swipe shows the bars
        // only for a moment; onCreateDialog and onResume both call this.
        dialog?.window?.also { window ->
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.decorView
                val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                decorView.systemUiVisibility = uiOptions
            }
        }
    }

    private fun showProgressDialog() {
        // Returns when the fragment is detached; a destroyed or finishing activity also skips
        // showing.
        val activity: Activity = activity ?: return
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            // The dialog is built once; each crop resets its progress to 0 before showing.
            if (progressDialog == null) {
                progressDialog = MSProgressDialog(activity).also {
                    it.setMessage(null)
                    it.setCanceledOnTouchOutside(false)
                }
            }
            progressDialog?.setProgress(0)
            if (progressDialog?.isShowing == false) {
                progressDialog?.show()
            }
        }
    }

    private fun startCrop(path: String?, musicStartPositionMS: Int, clipTime: Int) {
        // Each crop makes a new cropper and replaces the field.
        musicCropper = MyMusicCropper().also {
            //监听器
            it.setMediaListener(object : MediaListener {
                // An error only hides the progress dialog; the clip dialog and listener stay, so
                // the user can try again.
                override fun onError(p0: Int, p1: String?) {
                    MLog.debug(TAG, "onError() called with: p0 = $p0, p1 = $p1")
                    handler.post {
                        hideProgressDialog()
                    }
                }

                override fun onProgress(p0: Float) {
                    handler.post {
                        progressDialog?.let {
                            // The reported fraction is scaled to a percent, so 0.42 shows 42.
                            it.setProgress((p0 * 100).toInt())
                        }
                    }
                }

                // Reports the start in ms and the full file length in seconds, hides only while
                // still added, then detaches the listener.
                override fun onEnd() {
                    handler.post {
                        hideProgressDialog()
                        val musicDuration = (mMusicDurationMs / 1000)
                        onActionListener?.onMusicActionDone(musicItem!!,
                                mMusicStartPosition, musicDuration.toInt())
                        if (isAdded) {
                            hide()
                        }
                        clearEnv()
                    }
                }

                override fun onExtraInfo(p0: Int, p1: String?) {

                }
            })
            showProgressDialog()
            // The output path is stored on the item before cropping, so the done callback receives
            // the item with its clip path.
            val outputPathName = MusicStoreUtils.getCropOutputPath()
            musicItem?.let { item ->
                item.musicClipPath = outputPathName
            }
            // The start is passed in whole seconds, so 34500 ms crops from 34 s and drops the
            // fraction.
            it.startCrop(path, musicStartPositionMS / 1000, clipTime, outputPathName)
        }
    }

    fun setOnMusicActionListener(onActionListener: OnMusicActionListener?) {
        this.onActionListener = onActionListener
    }

    companion object {

        const val TAG = "MusicClipComponent"
        const val KEY_CLIP_DURATION_S = "key_clip_duration_s"
        const val KEY_MUSIC_ITEM = "key_music_item"
        const val KEY_CATEGORY_ID = "key_category_id"

        /**
         * The item and clip length go into arguments so onCreate can read them; the listener is
         * set directly on the instance.
         */
        fun newInstance(musicItem: MusicItem?, clipDurationS: Long, listener: OnMusicActionListener?): MusicClipComponent {
            val args = Bundle().also {
                it.putParcelable(KEY_MUSIC_ITEM, musicItem)
                it.putLong(KEY_CLIP_DURATION_S, clipDurationS)
            }

            return MusicClipComponent().also {
                it.setOnMusicActionListener(listener)
                it.arguments = args
            }
        }
    }

}
