/*
 * Installs a chosen music track into the project. It rewrites the bundled lyric file, copies the
 * audio over the input's music file, and registers that file with a range from zero to maxLength.
 * It can also run beat analysis and write a segment file. Lyric failures are only logged, while a
 * failed copy or a failed analysis goes to onError without finish(). When autoSegmenting is on,
 * finish() is called from the AudioAnalyzer callback rather than from process.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.audioanalyzer.AudioAnalyzer
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import app.log2.LogFacade
import lyric.LrcConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * 输入是音乐的处理类
 */
class InputMusicHandler(
    val context: Context,
    private val resourceDir: String
) : ChainedComponentHandler<InputMusicComponent>() {

    fun resolvePath(path: String?) = VideoEditOptions.getResAbsolutePath(resourceDir, path)

    override fun process(
        inputComponent: InputMusicComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        //输入项数据
        val inputBean = inputComponent.inputBean

        //音乐路径
        val musicPath = inputComponent.getMusicPath()
        // 歌词路径
        val lyricString = inputComponent.getLyricPath()

        // Without a music path there is nothing to replace, so the template's track stays as it
        // is.
        if (musicPath == null) {
            finish()
            return
        }
        LogFacade.fatal(TAG, "inputPath=${musicPath}")

        // Lyrics are handled before the copy and independently of it, so the lyric file is
        // rewritten even if the copy later fails.
        processLyric(modificationCollector, inputComponent, lyricString, inputBean)

        try {
            val path: String = resolvePath(inputBean.path)!!
            val musicFile = File(path)
            // 拷贝音乐到项目目录下
            copyMusic(musicFile, musicPath)
            modificationCollector.addModification(
                Modification(
                    musicFile.absolutePath,
                    musicFile.absolutePath
                ).apply {
                    // The whole input window is used: with maxLength 15000 the range runs from 0
                    // to 15000 ms.
                    startTimeMs = 0L
                    endTimeMs = inputBean.maxLength.toLong()
                }
            )
        } catch (e: VideoEditException) {
            ServiceLocator.getInstance().getExceptionReporter().report(e)
            listener.onError(inputComponent, e, null)
            return
        }

        // 是否需要进行该音乐的自动卡点的视频分屏操作
        if (inputBean.autoSegmenting) {
            autoSegment(modificationCollector, inputBean, inputComponent, listener)
        } else {
            finish()
        }
    }

    /**
     * Overwrites the target file. Each kind of failure becomes a VideoEditException whose message
     * suffix tells them apart: (1) missing file, (2) other I/O error, (3) anything else.
     * FileNotFoundException is an IOException, so it must be caught first to keep suffix (1)
     * reachable.
     */
    private fun copyMusic(musicFile: File, inputPath: String) {
        try {
            File(inputPath).copyTo(musicFile, overwrite = true)
        } catch (e: FileNotFoundException) {
            throw VideoEditException("${context.getString(R.string.video_editor_copy_music_error)}(1)", e)
        } catch (e: IOException) {
            throw VideoEditException("${context.getString(R.string.video_editor_copy_music_error)}(2)", e)
        } catch (e: Exception) {
            throw VideoEditException("${context.getString(R.string.video_editor_copy_music_error)}(3)", e)
        }
    }

    private fun processLyric(
        modificationCollector: ModificationCollector,
        inputComponent: InputMusicComponent,
        lyricString: String,
        inputBean: InputBean
    ) {
        // When no lyric is chosen, the template lyric file is kept, or emptied to a JSON empty
        // array when the component asks for clearing. It is registered either way, as long as it
        // exists.
        if (lyricString.isEmpty()) {
            val file = File(inputBean.getMusicLyric(resourceDir))
            if (file.exists()) {
                try {
                    if (inputComponent.needClearLyric()) { //需要清空歌词组件
                        //设置为空数组
                        file.writeText("[]")
                    }
                    modificationCollector.addFileModification(file, file)
                } catch (e1: Exception) {
                    LogFacade.errorWithCause(TAG, "copy lyric fail(1)", e1)
                }
            }
        } else {
            try {
                val range = inputComponent.musicBean
                val lyricFile = File(lyricString)
                val f = File(inputBean.getMusicLyric(resourceDir))
                if (lyricFile.exists() && f.exists()) {
                    //自动换行考虑裁剪时间问题
                    val cutStart = range?.clipStartTime ?: 0
                    val newLyric =
                        LrcConverter.oflrcWithLyric(
                            lyricFile.getPath(), cutStart,
                            inputBean.autoWrapLength
                        )
                    f.writeText(newLyric)
                } else {
                    // If either the chosen LRC file or the template lyric file is missing, the
                    // template is set to an empty array.
                    f.writeText("[]")
                }
                modificationCollector.addFileModification(f, f)
            } catch (e2: Exception) {
                LogFacade.errorWithCause(TAG, "copy lyric fail(2)", e2)
            }
        }
    }

    private fun autoSegment(
        modificationCollector: ModificationCollector,
        inputBean: InputBean,
        input: InputMusicComponent,
        listener: ComponentListener
    ) {
        // With no segment file path there is nowhere to write results, so the analysis is skipped.
        val segmentFilePath = inputBean.getMusicSegmentFilePath(resourceDir)
        if (segmentFilePath.isNullOrEmpty()) {
            finish()
            return
        }

        // 自动卡点的文件
        AudioAnalyzer.analyze(input.getMusicWavPath()!!, object : AudioAnalyzer.AnalyzeListener {
            override fun onSuccess(timeSegments: ArrayList<Float>) {
                try {
                    // Beat times 0.5 and 1.2 produce {"segments":[0.5,1.2]}; finish() runs only
                    // after the file is written.
                    val json = JSONObject().apply {
                        put("segments", JSONArray(timeSegments))
                    }
                    File(segmentFilePath).writeText(json.toString())
                    modificationCollector.addPathModification(
                        segmentFilePath, segmentFilePath
                    )
                    finish()
                } catch (e: JSONException) {
                    ServiceLocator.getInstance().getExceptionReporter().report(e)
                    listener.onError(input, VideoEditException("auto segment fail(1)", e), null)
                }
            }

            // Analyzer failures surface through onError with the analyzer's message, and the
            // handler does not finish.
            override fun onFailed(msg: String) {
                val e = VideoEditException("auto segment fail, $msg", msg)
                ServiceLocator.getInstance().getExceptionReporter().report(e)
                listener.onError(input, e, null)
            }
        })
    }

    companion object {
        private const val TAG = "InputMusicHandler"
    }
}
