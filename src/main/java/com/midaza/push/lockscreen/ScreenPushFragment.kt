/*
 * Subclasses read the push from the arguments that withMsg sets, and in bind call showCard, which
 * fills the shared card layout and wires the card's tap to open. The close button is wired before
 * bind runs. Both open and close report the push and then finish the hosting activity, so either
 * choice ends the lock screen.
 */
package com.midaza.push.lockscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.PushManager
import com.midaza.push.R

/**
 * The card of a lock-screen push on ScreenPushActivity: a tap opens the push's action on the main
 * screen, the close button dismisses it; either ends the lock screen.
 */
abstract class ScreenPushFragment : Fragment() {

    /**
     * Read anew from the arguments on each access; null when the fragment was not made through
     * withMsg.
     */
    protected val pushMsg: ScreenPushMsg?
        get() = arguments?.getSerializable(KEY_PUSH_MSG) as ScreenPushMsg?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screen_push_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.screenPushCloseIv).setOnClickListener { close() }
        bind(view)
    }

    /** Fills the card from the push's content for this style. */
    protected abstract fun bind(view: View)

    /**
     * A null title or subtitle clears that text. The cover is loaded only for a non-empty URL, so
     * an empty one keeps the layout's own image.
     */
    protected fun showCard(view: View, title: String?, subTitle: String?, coverPic: String?, action: String?) {
        view.findViewById<TextView>(R.id.screenPushTitleTv).text = title
        view.findViewById<TextView>(R.id.screenPushSubTitleTv).text = subTitle
        if (!coverPic.isNullOrEmpty()) {
            Glide.with(this).load(coverPic).into(view.findViewById<ImageView>(R.id.screenPushCoverIv))
        }
        view.setOnClickListener { open(action) }
    }

    protected fun open(action: String?) {
        reportPushClick(pushMsg)
        if (!action.isNullOrEmpty()) PushManager.openAction(requireContext().applicationContext, action)
        activity?.finish()
    }

    private fun close() {
        reportPushClose(pushMsg)
        notifyPushDismissed(pushMsg)
        activity?.finish()
    }

    companion object {
        private const val KEY_PUSH_MSG = "ext_push_msg"

        fun <T : ScreenPushFragment> withMsg(fragment: T, pushMsg: ScreenPushMsg): T =
            fragment.apply { arguments = Bundle().apply { putSerializable(KEY_PUSH_MSG, pushMsg) } }
    }
}
