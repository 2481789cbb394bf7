/*
 * Fills a horizontal share row on a RecyclerView and sends each tapped channel to the result
 * fragment held in headerFl. The recycler view must be set before initViewAndData, which does
 * nothing without one. The video path must be set before a tap, or share returns without acting.
 */
package com.ai.material.pro.post

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.MaterialEditResultBaseFragment
import com.ai.fly.biz.material.edit.MaterialEditResultShareAdapter
import com.ai.material.proeditorimpl.R

/**
 * The share row of the pro editor's result screen: each channel is handed to the result fragment
 * in the screen's header, which shares the made video there.
 */
open class ProEditResultShareHelper(private val activity: FragmentActivity) {

    private var videoPath: String? = null
    private var recyclerView: RecyclerView? = null
    private var shareClickListener: ((View?) -> Unit)? = null

    fun setShareVideoPath(path: String?) {
        videoPath = path
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /** [listener] gets the tapped cell, tagged with its channel name. */
    fun setShareClickListener(listener: (View?) -> Unit) {
        shareClickListener = listener
    }

    fun initViewAndData() {
        val rv = recyclerView ?: return
        val adapter = MaterialEditResultShareAdapter(activity)
        adapter.setNewData(CHANNELS.toMutableList())
        // The adapter position indexes CHANNELS, so the list order here must match the order the
        // adapter draws.
        adapter.setOnItemChildClickListener { _, view, position ->
            view?.tag = CHANNELS[position]
            // The cell is tagged before the listener runs, so the listener can read the channel
            // name from it; sharing happens afterwards.
            shareClickListener?.invoke(view)
            share(CHANNELS[position])
        }
        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
    }

    private fun share(channel: String) {
        if (videoPath == null) return
        // If the header holds no MaterialEditResultBaseFragment, the tap only reaches the click
        // listener.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.headerFl) as? MaterialEditResultBaseFragment
            ?: return
        when (channel) {
            "Instagram" -> fragment.checkInstagramInstalled()
            "WhatsApp" -> fragment.checkWhatsAppInstalled()
            "Facebook" -> fragment.checkFacebookInstalled()
            "Messenger" -> fragment.checkMessengerInstalled()
            "Tiktok" -> fragment.checkTikTokInstalled()
            else -> fragment.onShareFinished()
        }
    }

    companion object {
        /** The channels by the names MaterialEditResultShareAdapter draws. */
        private val CHANNELS = listOf("Instagram", "WhatsApp", "Facebook", "Messenger", "Tiktok", "Other")
    }
}
