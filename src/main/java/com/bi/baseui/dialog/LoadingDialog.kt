package com.bi.baseui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bi.baseui.R
import com.bi.baseui.basecomponent.BaseDialogFragment

/**
 * A spinner shown while something loads, made with [Builder].
 */
class LoadingDialog : BaseDialogFragment() {

    private var settings = Builder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(settings.canceledOnTouchOutside)
    }

    override fun onStart() {
        super.onStart()
        if (settings.showFullScreen) {
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, TAG)
    }

    /** Shows it over the given fragment, in the fragment's own fragment manager. */
    fun showDialog(fragment: Fragment) {
        show(fragment, TAG)
    }

    class Builder {
        internal var canceledOnTouchOutside = true
        internal var showFullScreen = false

        fun canceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        /** Keeps the status bar hidden while the dialog shows, for screens that run full screen. */
        fun showFullScreen(fullScreen: Boolean) = apply { showFullScreen = fullScreen }

        fun build(): LoadingDialog = LoadingDialog().also { it.settings = this }
    }

    companion object {
        private const val TAG = "LoadingDialog"
    }
}
