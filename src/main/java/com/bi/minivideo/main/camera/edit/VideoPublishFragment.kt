/*
 * Hosts a publish dialog as a child fragment and forwards the dialog's two callbacks to a listener
 * set from outside. The dialog is obtained only in onActivityCreated, so hide and
 * setCoverImagePath leave it untouched when called before then. The listener is read when each
 * callback fires, so it may be set before or after the dialog is attached, and clicks are silently
 * dropped while it is null.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.statistic.PublishStatistic
import com.yy.mobile.util.log.MLog

class VideoPublishFragment : Fragment() {
    private lateinit var rootView: View
    private var publishClickListener: OnPublishClickListener? = null
    private var isShown: Boolean = false
    private var publishDialog: PublishDialogFragment? = null

    fun hide(listener: Boolean) {
        MLog.info("VideoPublishFragment", "Hide")
        isShown = false
        publishDialog?.dismiss()
    }

    fun isShown(): Boolean = isShown

    fun setPublishClickListener(listener: OnPublishClickListener) {
        this.publishClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_video_publish, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        PublishStatistic.let {
            // The child fragment manager is passed so the dialog lives under this fragment,
            // together with the from and source values read from PublishStatistic.
            publishDialog = PublishDialogFragment.getOrCreate(childFragmentManager, it.publishFrom(), it.publishSource())
        }

        // The non-null assertion relies on getOrCreate having just returned a dialog.
        publishDialog!!.setCallback(object : PublishCallback {
            override fun onPublishClick() {
                publishClickListener?.onPublishClick()
            }

            override fun onPublishWithText(isPrivate: Boolean, isSave: Boolean, publishText: String) {
                publishClickListener?.onPublishWithText(isPrivate, isSave, publishText)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setCoverImagePath(coverImagePath: String) {
        publishDialog?.loadCover(coverImagePath)
    }

    companion object {

    }

}
