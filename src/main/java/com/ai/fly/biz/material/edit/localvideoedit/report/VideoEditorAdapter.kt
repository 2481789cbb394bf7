/*
 * Bridges the generic video editor handler to the pro editor. Progress dialogs come from
 * MaterialMakeProgressDialog, editor launches convert VideoEditOptions to ProVideoOptions, and
 * result parsing is handed to ProVideoEditorAPI.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ai.material.pro.ProVideoEditorAPI
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.toProVideoOptions as convertToProVideoOptions
import com.ai.material.pro.ui.MaterialMakeProgressDialog
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.SaveProgressDialog
import com.yy.bi.videoeditor.interfaces.VideoEditorHandler

class VideoEditorAdapter : VideoEditorHandler {
    override fun createProgressDialog(activity: Activity): SaveProgressDialog {
        return MaterialMakeProgressDialog(activity)
    }

    override fun startEditorForResult(
        fragment: Fragment,
        videoOptions: VideoEditOptions,
        userInputData: Bundle,
        requestCode: Int
    ) {
        // The requestCode and userInputData pass through unchanged; the result bundle is read back
        // later through parseUserInputData.
        ProVideoEditorAPI.startActivityForResult(fragment, videoOptions.toProVideoOptions(), userInputData, requestCode)
    }

    override fun parseUserInputData(resultCode: Int, intent: Intent?): Bundle? {
        return ProVideoEditorAPI.parseUserInputData(resultCode, intent)
    }

    /**
     * The import alias lets this private extension, which has the same name, call the library's
     * toProVideoOptions instead of calling itself.
     */
    private fun VideoEditOptions.toProVideoOptions(): ProVideoOptions {
        return convertToProVideoOptions()
    }
}
