package com.yy.bi.videoeditor.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.yy.bi.videoeditor.R

/**
 * Tells the user that the camera, microphone or storage permission was refused and offers the
 * app's settings screen, where it can be granted.
 */
class PermissionDeniedDialog(private val context: Context) {

    constructor(fragment: Fragment) : this(fragment.requireContext())

    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.video_editor_permission_denied)
            .setNegativeButton(R.string.video_editor_give_up_cancel, null)
            .setPositiveButton(R.string.video_editor_goto_settings) { _, _ -> openAppSettings() }
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
