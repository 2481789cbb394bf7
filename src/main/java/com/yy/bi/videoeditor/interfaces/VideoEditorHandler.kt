package com.yy.bi.videoeditor.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.yy.bi.videoeditor.bean.VideoEditOptions

/**
 * Hands the template over to the pro editor and back.
 */
interface VideoEditorHandler {
    fun createProgressDialog(activity: Activity): SaveProgressDialog

    /**
     * Opens the pro editor; userInputData comes back through parseUserInputData.
     */
    fun startEditorForResult(fragment: Fragment, videoOptions: VideoEditOptions, userInputData: Bundle, requestCode: Int)

    fun parseUserInputData(resultCode: Int, intent: Intent?): Bundle?
}
