/*
 * A DialogFragment base that makes show and dismiss tolerant of bad lifecycle timing. show is
 * skipped while an earlier show is still creating the view, or when the manager's state is saved
 * or destroyed, and failures in show or dismiss are caught and logged. The creating flag spans
 * from super.show until onViewCreated. The showing flag spans from a successful show until a
 * dismiss, view destruction or detach. Each instance subscribes to Sly when its view is created
 * and unsubscribes when the view is destroyed.
 */
package com.bi.baseui.basecomponent

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yy.mobile.util.log.MLog
import tv.athena.core.sly.Sly

open class BaseDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "BaseDialogFragment"
    }

    private var creating: Boolean = false

    private var showing = false

    /**
     * Routes to super.dismissAllowingStateLoss, so dismissing after state is saved does not throw.
     * showing is cleared first, so it stays false even if dismissal fails.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            MLog.info(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), this.tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            MLog.info(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), this.tag)
        }
    }

    fun isShowing(): Boolean {
        return showing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MLog.debug(TAG, "onAttach! ")
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
        creating = false
        showing = false
        MLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", this.hashCode(), this.tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        MLog.debug(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
        Sly.subscribe(this)
        MLog.info(TAG, "onViewCreated created!!")
    }

    /**
     * Hosts the dialog in the given fragment's child FragmentManager. An exception, such as one
     * from a fragment not attached to a host, is logged instead of thrown.
     */
    fun show(fragment: Fragment, tag: String) {
        try {
            val childFragmentManager = fragment.childFragmentManager
            show(childFragmentManager, tag)
        } catch (e: Exception) {
            MLog.error(TAG, "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // creating is set right after super.show, whose transaction commits asynchronously, so a
        // second show before onViewCreated is ignored.
        if (this.creating) {
            MLog.warn(TAG,
                "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }
        // Committing a transaction after state is saved throws, so show is refused in that case.
        if (manager.isStateSaved || manager.isDestroyed) {
            MLog.warn(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", this.hashCode(), tag)
            return
        }
        if (this.isAdded || manager.fragments.contains(this)) {
            // An added instance with a live dialog is simply shown again. One without a dialog is
            // removed, then added again by super.show below.
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                MLog.info(TAG, "Fragment had Added! show now Hash: %d TAG:%s", this.hashCode(), tag)
                return
            }
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            MLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
        }
        try {
            MLog.info(TAG, "Start create View! Hash:%d TAG:%s", this.hashCode(), tag)
            super.show(manager, tag)
            this.creating = true
            showing = true
        } catch (e: Throwable) {
            MLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
        }

    }
}
