package com.dralavo.templatemaker

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ai.material.pro.post.ProEditResultShareHelper

/**
 * The share row of the template maker's result screen: the pro editor's row (each channel through
 * the result fragment in the screen's header, "Other" to the system's share sheet), with the
 * background the video was made on and a text share.
 */
class CustomTmpResultShareHelper(private val activity: FragmentActivity) : ProEditResultShareHelper(activity) {

    /** The background the shared video was made on. */
    var bgVideoId: Long? = null
        private set

    fun setBgVideoId(id: Long?) {
        bgVideoId = id
    }

    /** Sends [text] to the app the user picks. */
    fun handleShareText(text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_share_to)))
    }
}
