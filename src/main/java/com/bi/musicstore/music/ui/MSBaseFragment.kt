/*
 * Gives store fragments a network check that toasts on failure. It also keeps one loading dialog
 * and one progress dialog, each created on first use and shown only while the host activity is
 * alive.
 */
package com.bi.musicstore.music.ui

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastHelper

open class MSBaseFragment : Fragment() {

    /**
     * 检查网络，失败弹出tip至屏幕
     */
    fun checkNetToast(): Boolean {
        // Returns the check result so callers can bail out in one line; false comes after the
        // toast has been shown.
        val network: Boolean = NetworkUtils.isNetworkCapable(RuntimeInfo.appContext)
        if (!network) {
            ToastHelper.show(R.string.music_store_network_unavailable)
        }
        return network
    }

    private var mLoadingDialog: MSLoadingDialog? = null
    private var mProgressDialog: MSProgressDialog? = null

    fun showLoadingDialog(cancelListener: DialogInterface.OnCancelListener? = null) {
        // With no host activity, or one that is finishing or destroyed, the call does nothing.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        if (mLoadingDialog == null) {
            // Created once and tied to the activity present at the first show.
            mLoadingDialog = MSLoadingDialog(activity!!)
        }
        // Replaced on every call; passing null clears the earlier listener.
        mLoadingDialog?.setOnCancelListener(cancelListener)
        // Shown only when hidden, so repeated calls just update the listener.
        mLoadingDialog?.takeIf { !it.isShowing }?.show()
    }

    fun hideLoadingDialog() {
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }

    fun showProgressDialog(progess: Int, cancelListener: DialogInterface.OnCancelListener? = null) {
        activity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        if (mProgressDialog == null) {
            // Message, outside-touch setting and starting progress are applied only at creation.
            // Later calls change only listener and progress, so passing 40 and then 80 moves the
            // same dialog.
            mProgressDialog = MSProgressDialog(activity!!).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                setProgress(0)
            }
        }
        mProgressDialog?.setOnCancelListener(cancelListener)
        mProgressDialog?.setProgress(progess)
        mProgressDialog?.takeIf { !it.isShowing }?.show()
    }

    fun hideProgressDialog() {
        // Unlike hideLoadingDialog, this dismisses without checking isShowing.
        mProgressDialog?.dismiss()
    }
}
