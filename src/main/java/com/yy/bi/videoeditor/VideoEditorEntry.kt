package com.yy.bi.videoeditor

import android.content.Context
import androidx.fragment.app.Fragment
import com.ai.material.videoeditor3.VideoEditorHelper
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.ui.VideoEditFragment

/**
 * Opens the template editor for MaterialLocalVideoEditFragment: the options are checked and the
 * editor made by VideoEditorHelper, inside the VideoEditFragment that the host talks to.
 */
object VideoEditorEntry {

    @JvmStatic
    @Throws(VideoEditException::class)
    fun createEditFragment(context: Context, options: VideoEditOptions): Fragment {
        return VideoEditFragment.newInstance(VideoEditorHelper.createFragment(context, options), options)
    }
}
