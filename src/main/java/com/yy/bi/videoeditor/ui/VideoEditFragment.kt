package com.yy.bi.videoeditor.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ai.fly.R
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.export.ExportListener
import com.yy.bi.videoeditor.interfaces.PlayerController
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import com.yy.bi.videoeditor.mediapicker.MusicBean
import export.ExportCallback
import io.reactivex.disposables.Disposables
import java.io.File
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/**
 * The edit fragment that MaterialLocalVideoEditFragment shows and drives: it holds the editor
 * (inputs, timeline, player) as its child and hands the host's calls on to it.
 */
class VideoEditFragment : Fragment(), PlayerController, IVeBaseVideoHolder {

    companion object {
        private const val TAG_EDITOR = "video_editor"

        fun newInstance(editor: Fragment, options: VideoEditOptions): VideoEditFragment {
            return VideoEditFragment().apply {
                pendingEditor = editor
                arguments = Bundle().apply { putSerializable("EDIT_OPTIONS", options) }
            }
        }
    }

    private var pendingEditor: Fragment? = null

    /** Null until this fragment is attached (the host refreshes its watermark button right after adding it). */
    private val editor: Editor?
        get() = if (isAdded) childFragmentManager.findFragmentByTag(TAG_EDITOR) as? Editor else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = R.id.video_editor_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingEditor?.takeIf { editor == null }?.let {
            childFragmentManager.beginTransaction().replace(R.id.video_editor_container, it, TAG_EDITOR).commitNow()
        }
        pendingEditor = null
    }

    override fun pausePlayer() {
        editor?.pausePlayback()
    }

    override fun resumePlayer() {
        editor?.startPlayback()
    }

    /** The input ad locks pause the editor's video while their ad shows. */
    override fun pauseVideo() = pausePlayer()

    override fun resumeVideo() = resumePlayer()

    fun cancelExport() {
        editor?.cancelExport()
    }

    fun getFirstInputVideoPath(): String? = editor?.getFirstVideoPath()

    fun getInputMusic(): MusicBean? = editor?.getInputMusic()

    /** The images the inputs made while editing. */
    fun getIntermediatePaths(): List<String> = editor?.getInputImages() ?: emptyList()

    fun setWatermarkBtnVisible(visible: Boolean, listener: View.OnClickListener?) {
        editor?.setWatermarkBtnVisible(visible, listener)
    }

    /**
     * Makes the video into the options' output folder. The host shows its own progress and ads
     * (needAd is its rule), so the editor's dialog stays hidden.
     */
    fun startExport(needAd: Boolean, listener: ExportListener<String>) {
        val options = requireArguments().getSerializable("EDIT_OPTIONS") as VideoEditOptions
        val file = File(options.outputVideoPath, "video_${System.currentTimeMillis()}.mp4")
        listener.onSubscribe(Disposables.fromAction { cancelExport() })
        editor?.exportVideo(file, false, object : ExportCallback {
            override fun onCancelExport() {
                listener.onCancel("export cancelled")
            }

            override fun onError(code: Int, msg: String) {
                listener.onError(VideoEditException(msg, "export error $code: $msg"))
            }

            override fun onPreExport() {}

            override fun onProgress(progress: Int) {
                listener.onProgress(progress)
            }

            override fun onSuccess(file: File) {
                listener.onSuccess(file.path, hashMapOf("needAd" to needAd.toString()))
            }
        })
    }
}
