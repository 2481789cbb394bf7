/*
 * Lets the user swap a video template's default audio for music picked from the device, with
 * optional lyrics. Before the picker opens, prepareForPick backs up the default audio, the lyric
 * file and the segment file. onActivityResult passes the picked MusicBean to applyMusicBean, which
 * copies the audio into a per-input wav and loads its lyric asynchronously. resetToDefaultMusic
 * restores the lyric and segment backups and points musicWavPath at the backed-up default. Most
 * state changes end with dispatchInputChangeEvent so listeners re-read the getters. createView
 * must run before initView, because the listeners are attached through nullable view fields.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.lrc.LyricLoader
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.Save
import java.io.File
import tv.athena.util.common.FileUtils

/**
 * 选择音乐, 包含歌词
 */
open class InputMusicComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<MusicBean>(context, container) {

    /**
     * Audio path reported by getMusicWavPath. applyMusicBean sets it to the per-input copy and
     * resetToDefaultMusic sets it to the backup's absolute path; it stays null until one of them
     * runs.
     */
    @JvmField
    @Save
    var musicWavPath: String? = null

    /**
     * Path of the picked source file, even when a clip is what gets copied; resetToDefaultMusic
     * leaves it unchanged.
     */
    @JvmField
    @Save
    var musicPath: String? = null

    /**
     * An empty string means no lyric is active; toggleLyricFile moves the value between this field
     * and lyricBackupPath.
     */
    @JvmField
    @Save
    var lyricPath: String = ""

    /**
     * Holds the lyric path while the lyric is hidden; it is empty whenever the lyric is shown.
     */
    @JvmField
    @Save
    var lyricBackupPath: String = ""

    /**
     * Non-null only after applyMusicBean has passed both file checks; resetToDefaultMusic sets it
     * back to null.
     */
    @JvmField
    @Save
    var musicBean: MusicBean? = null

    /**
     * Set in onBeanBound from whether the template's lyric file exists; refreshLyricView shows the
     * lyric button only when this is true.
     */
    var hasLyric: Boolean = false
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var clearView: TextView? = null
    private var chooseImage: ImageView? = null
    private var lyricButton: TextView? = null

    /**
     * Returns at once if the backup already exists as a regular file, so the first backup is kept.
     * The copy runs on the IO dispatcher, so callers return before it finishes.
     */
    fun backupDefaultMusic() {
        if (backupMusicFile.exists() && backupMusicFile.isFile) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // copyTo cannot write over a directory, so a directory at the backup path is
                // removed first.
                if (backupMusicFile.exists() && !backupMusicFile.isFile) {
                    backupMusicFile.deleteRecursively()
                }
                File(resolveResourcePath(inputBean.path)!!).copyTo(backupMusicFile, true)
            } catch (e: Exception) {
                LogFacade.errorWithCause(
                    TAG,
                    "backupDefaultMusic copyFile error",
                    e
                )
                // Deletes any partial copy so the early-return check above does not accept a
                // half-written backup next time.
                try {
                    backupMusicFile.delete()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * The path is fixed at first access from inputBean's type and id, so inputBean must already be
     * bound; type 3 and id 7 give backup_original_wtp_3_7.wav.
     */
    val backupMusicFile: File by lazy {
        File(resolveResourcePath("backup_original_wtp_${inputBean.type}_${inputBean.id}.wav")!!)
    }
    val backupMusicLyricFile: File by lazy {
        File("${inputBean.getMusicLyric(inputResourcePath)}.bak")
    }
    val currMusicLyricFile: File by lazy {
        File(inputBean.getMusicLyric(inputResourcePath))
    }

    /**
     * restore=true copies the .bak file over the current lyric. restore=false makes a backup only
     * when none exists yet, so the first backup is never replaced.
     */
    fun swapMusicLyric(restore: Boolean) {
        if (restore) {
            if (backupMusicLyricFile.exists()) {
                try {
                    backupMusicLyricFile.copyTo(currMusicLyricFile, true)
                } catch (e: Exception) {
                    LogFacade.errorWithCause(TAG, "restoreMusicLyric fail", e)
                }
            } else {
                LogFacade.debug(
                    TAG,
                    message = "restoreMusicLyric fail: backupMusicLyricFile not found"
                )
            }
        } else {
            if (currMusicLyricFile.exists() && !backupMusicLyricFile.exists()) {
                try {
                    currMusicLyricFile.copyTo(backupMusicLyricFile, true)
                } catch (e: Exception) {
                    LogFacade.errorWithCause(TAG, "backupMusicLyric fail", e)
                }
            } else {
                LogFacade.debug(
                    TAG,
                    message = "backupMusicLyric fail: lrcFile not found | lrcBak is exist"
                )
            }

        }
    }

    /**
     * Null when inputBean has no segment path; both branches of swapMusicSegments then only log.
     */
    val backupMusicSegmentsFile: File? by lazy {
        if (!inputBean.segmentRelativePath.isNullOrEmpty()) {
            File(resolveResourcePath("${inputBean.segmentRelativePath}" + ".bak")!!)
        } else {
            null
        }
    }

    // 当前分段切片信息
    val currMusicSegmentsFile: File? by lazy {
        if (!inputBean.segmentRelativePath.isNullOrEmpty()) {
            File(resolveResourcePath(inputBean.segmentRelativePath)!!)
        } else {
            null
        }
    }

    /**
     * Unlike the lyric backup, making a backup here overwrites an existing .bak file each time.
     */
    fun swapMusicSegments(restore: Boolean) {
        if (restore) {
            if (backupMusicSegmentsFile?.exists() == true) {
                try {
                    // A non-null backup file means segmentRelativePath was non-empty, so
                    // currMusicSegmentsFile is non-null as well.
                    backupMusicSegmentsFile?.copyTo(currMusicSegmentsFile!!, true)
                } catch (e: Exception) {
                    LogFacade.errorWithCause(TAG, "restoreMusicSegments fail", e)
                }
            } else {
                LogFacade.debug(
                    TAG,
                    message = "restoreMusicSegments fail: bak not found"
                )
            }
        } else {
            if (currMusicSegmentsFile?.exists() == true) {
                try {
                    currMusicSegmentsFile?.copyTo(backupMusicSegmentsFile!!, true)
                } catch (e: Exception) {
                    LogFacade.errorWithCause(TAG, "backupMusicSegments fail", e)
                }
            } else {
                LogFacade.debug(
                    TAG,
                    message = "backup MusicSegments fail: segmentsFile not found"
                )
            }
        }
    }

    /** Backs up the default music, lyric and segments before the picker opens. */
    fun prepareForPick() {
        // backupDefaultMusic is asynchronous, while both swap calls finish before the picker is
        // launched.
        backupDefaultMusic()
        swapMusicLyric(false)
        swapMusicSegments(false)
    }

    fun hasMusicBean() = musicBean != null

    /**
     * With music the user picked and no lyric shown for it, the template's own lyric must not
     * play over it; after resetToDefaultMusic the template lyric stays.
     */
    fun needClearLyric() = musicBean != null
    /**
     * Open so subclasses can report a different audio path.
     */
    open fun getMusicWavPath(): String? = musicWavPath
    fun getMusicPath() = musicPath
    fun getLyricPath() = lyricPath

    override fun initView() {

        // One listener shared by the title, the image and the whole row; every pick first backs up
        // the defaults.
        val onClickListener = View.OnClickListener {

            prepareForPick()

            // serialNo is used as the request code that onActivityResult matches; only mp3 and aac
            // files are offered, with inputBean.maxLength passed on.
            mediaPicker.startMusicPickerForResult(
                fragment,
                inputBean.maxLength,
                arrayOf("mp3", "aac"),
                serialNo
            )
            ServiceLocator.getInstance().getStatisticsService().onEvent("MaterialLocalVideoSelectMusic", materialId)
        }
        titleView?.setOnClickListener(onClickListener)
        chooseImage?.setOnClickListener(onClickListener)
        rootView?.setOnClickListener(onClickListener)
        titleView?.setOnClickListener(onClickListener)
        // The clear button drops the picked music and shows the template title again.
        clearView?.setOnClickListener {
            clearView?.visibility = View.GONE
            titleView?.text = inputBean.title
            resetToDefaultMusic()
            ServiceLocator.getInstance().getStatisticsService().onEvent("MaterialLocalVideoRestoreDefaultMusic", materialId)
        }
        lyricButton?.setOnClickListener {
            // refreshLyricView sets the tag to 0 before it shows the button. A tag of 1 means the
            // lyric is currently hidden, so a click shows it again.
            val tag = lyricButton?.tag as Int
            if (tag == 1) {
                lyricButton?.tag = 0
                lyricButton?.setText(R.string.video_editor_hide_lyric)
                toggleLyricFile(true)
            } else {
                lyricButton?.tag = 1
                lyricButton?.setText(R.string.video_editor_show_lyric)
                toggleLyricFile(false)
            }
        }
    }

    /**
     * Moves the path between lyricPath and lyricBackupPath: hiding with lyricPath "a.lrc" leaves
     * lyricPath "" and lyricBackupPath "a.lrc", and showing reverses it. The change event is sent
     * even when a branch only logs.
     */
    fun toggleLyricFile(display: Boolean) {
        if (display) {
            if (lyricBackupPath.isNotEmpty()) {
                lyricPath = lyricBackupPath
                lyricBackupPath = ""
            } else {
                LogFacade.fatal(TAG, "close music lyric fail: lrcBakFile not found")
            }
        } else {
            if (lyricPath.isNotEmpty()) {
                lyricBackupPath = lyricPath
                lyricPath = ""
            } else {
                LogFacade.fatal(TAG, "close music lyric fail: lrcFile not found")
            }
        }
        dispatchInputChangeEvent()
    }

    /**
     * Checks that the picked file exists, then uses clipPath instead when one is set, and checks
     * that file too.
     */
    fun applyMusicBean(musicBean: MusicBean) {
        val musicFile = File(musicBean.path)
        if (!musicFile.exists() || !musicFile.isFile) {
            ServiceLocator.getInstance().getToastService()
                .showToast(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            return
        }
        this.musicPath = musicBean.path
        lyricPath = ""
        var file = musicFile
        if (!musicBean.clipPath.isNullOrEmpty()) {
            file = File(musicBean.clipPath)
        }

        if (!file.exists() || !file.isFile) {
            ServiceLocator.getInstance().getToastService()
                .showToast(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            return
        }

        this.musicBean = musicBean

        // The name depends only on inputBean, so each new pick overwrites the previous copy; type
        // 3 and id 7 give music_wtp_3_7.wav.
        val fileName =
            "music_wtp_" + inputBean.type + "_" + inputBean.id + ".wav"
        this.musicWavPath =
            resolveResourcePath(fileName)

        try {
            file.copyTo(File(musicWavPath!!), true)
        } catch (e: Exception) {
            e.printStackTrace()
            ServiceLocator.getInstance().getToastService()
                .showToast(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            // If the copy fails, the component falls back to the default backup and refreshes its
            // title and buttons.
            resetToDefaultMusic()
            onRelease()
            return
        }
        // onRelease refreshes the title and the clear button from the newly set musicBean.
        onRelease()

        // The lyric is loaded under a fixed tag that onDestroy cancels. The callback stores the
        // lyric path, updates the button and sends a second change event.
        LyricLoader.getInstance()
            .load("load_lyric_tag", musicBean.lyricUrl) { lrcPath ->
                lyricPath = lrcPath
                refreshLyricView()
                LogFacade.info(TAG, message = "download Lyric complete(2)")
                dispatchInputChangeEvent()
            }
    }

    /**
     * A tag of 0 marks the lyric as shown; the button and the choose image are never visible at
     * the same time.
     */
    open fun refreshLyricView() {
        if (hasLyric && lyricPath.isNotEmpty()) {
            lyricButton?.tag = 0
            lyricButton?.setText(R.string.video_editor_hide_lyric)
            lyricButton?.visibility = View.VISIBLE
            chooseImage?.visibility = View.GONE
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Also restores the template's lyric and segment files from their backups; with musicBean
     * null, needClearLyric returns false.
     */
    fun resetToDefaultMusic() {
        musicWavPath = backupMusicFile.absolutePath
        lyricPath = ""
        musicBean = null
        swapMusicLyric(true)
        swapMusicSegments(true)
        refreshLyricView()
        dispatchInputChangeEvent()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_music, container, false)
        titleView = view.findViewById(R.id.title_tv)
        clearView = view.findViewById(R.id.clear_tv)
        chooseImage = view.findViewById(R.id.choose_image)
        lyricButton = view.findViewById(R.id.lyric_btn)
        rootView = view
        // Leaves 160dp for the other controls; on a 1080px screen at density 3, the limit is 1080
        // - 480 = 600px.
        titleView?.maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dip2px(160f)
        return view
    }

    /**
     * Returns true for both serialNo and secondSerial, so those results count as handled. Only
     * serialNo results are parsed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != serialNo && requestCode != secondSerial) {
            return false
        }
        if (requestCode == serialNo) {
            val musicBean = mediaPicker.parseMusicResult(requestCode, resultCode, data)
            if (musicBean != null &&
                !musicBean.path.isNullOrEmpty()
            ) {
                applyMusicBean(musicBean)
            }
        }
        return true
    }

    override fun onRelease() {
        updateMusicView(musicBean)
    }

    /**
     * Always returns true, so this input never blocks submission.
     */
    override fun handleInput(allowNull: Boolean): Boolean {
        return true
    }

    /**
     * The first branch needs a non-empty name. The second branch is reached only when the name is
     * null or empty, so the title there is always the file name.
     */
    open fun updateMusicView(musicBean: MusicBean?) {
        if (!musicBean?.name.isNullOrEmpty() && musicBean?.name.orEmpty().isNotEmpty()) {
            titleView?.text = musicBean?.name
            clearView?.visibility = View.VISIBLE
        } else if (musicBean?.path != null) {
            val musicFile = File(musicBean.path)
            titleView?.text = if (TextUtils.isEmpty(musicBean.name)) musicFile.name else musicBean.name
            clearView?.visibility = View.VISIBLE
        } else {
            titleView?.text = inputBean.title
            clearView?.visibility = View.GONE
        }
        // The lyric button is hidden whenever no picked music is shown.
        if (clearView?.visibility == View.VISIBLE) {
            refreshLyricView()
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the lyric load that applyMusicBean started, using the same tag.
        LyricLoader.getInstance()
            .cancel("load_lyric_tag")
    }

    /**
     * hasLyric checks the template's lyric file under inputResourcePath, then onRelease refreshes
     * the views from musicBean.
     */
    override fun onBeanBound(bean: InputBean) {
        hasLyric =
            FileUtils.isFileExists(this.inputBean.getMusicLyric(inputResourcePath))
        onRelease()
    }

    companion object {
        private const val TAG = "InputMusicComponent"
    }
}
