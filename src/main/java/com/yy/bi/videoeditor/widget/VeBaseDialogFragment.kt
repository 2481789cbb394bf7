/*
 * Wraps the showing and dismissing of a DialogFragment so that bad timing is logged and skipped
 * instead of crashing. creating and showing are both set after a successful show. creating is
 * cleared in onViewCreated, onDestroyView and onDetach, and showing is cleared on destroy, on
 * detach and on every dismiss. Both dismiss paths go through dismissAllowingStateLoss.
 */
package com.yy.bi.videoeditor.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log2.LogFacade

/**
 * 基础的DialogFragment，避免崩溃
 */
open class VeBaseDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "VeBaseDialogFragment"
    }

    /**
     * Stays true from a show call until the view is created, because the add transaction runs
     * later, and any show in that span is rejected.
     */
    protected var creating = false
    protected var showing = false

    /**
     * Reports the flag only, not whether the dialog window is on screen.
     */
    fun isShowing(): Boolean {
        return showing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        LogFacade.infoFormat(TAG,
            "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        LogFacade.debug(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        creating = false
    }

    fun show(fragment: Fragment, tag: String) {
        try {
            // Errors such as calling this on a fragment that is not attached are caught and
            // logged.
            show(fragment.childFragmentManager, tag)
        } catch (e: Exception) {
            LogFacade.debugDefault(TAG, "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (this.creating) {
            LogFacade.warnFormat(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception()))
            return
        }
        // A saved or destroyed manager would make the add transaction fail, so the call returns
        // without showing.
        if (manager.isStateSaved || manager.isDestroyed) {
            LogFacade.warnFormat(
                TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        // An instance that is still attached with a live dialog is only shown again. One whose
        // dialog is gone is removed first, so the add below starts fresh.
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction()
                    .show(this)
                    .commit()
                LogFacade.infoFormat(TAG, "Fragment had Added! " +
                        "show now Hash: %d TAG:%s", hashCode(), tag)
                return
            } else {
                manager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss()
                LogFacade.infoFormat(TAG, "Remove pre destoryed dialog! " +
                        "show now Hash: %d TAG:%s", hashCode(), tag)
            }
        }
        // 添加异常处理, 免得view没有及时异常导致崩溃
        runCatching {
            LogFacade.infoFormat(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            this.creating = true
            this.showing = true
        }.onFailure {
            LogFacade.infoFormat(TAG, "Remove pre destoryed dialog! " +
                    "show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismiss() {
        runCatching {
            // The flag is cleared before dismissing, so it reads false even if the dismissal
            // throws.
            this.showing = false
            super.dismissAllowingStateLoss()
        }.onFailure {
            LogFacade.infoFormat(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        runCatching {
            this.showing = false
            super.dismissAllowingStateLoss()
        }.onFailure {
            LogFacade.infoFormat(TAG, "DismissAllowingStateLoss Error! " +
                    "Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }
}
