/*
 * Runs a keyword search of the store and shows the matches in a MusicFeaturedAdapter list. The
 * keyboard's search action or the search button trims the text, checks the network, stops any
 * preview and shows a loading dialog before asking MusicStoreViewModel. onResult then hides the
 * dialog, hands the keyword and rows to the adapter, and shows the empty-state text when no rows
 * came back. A clip request from the list opens MusicClipComponent, and taking a part there
 * returns the music as the activity's result.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import tv.athena.util.toast.ToastHelper

/**
 * Searches the store's music by a keyword (in names and singers) and lists the matches, the keyword
 * highlighted; a music is used or cut from the list as in the featured list.
 */
class MusicSearchFragment : MSBaseFragment() {

    companion object {
        private const val CLIP_TAG = "MusicClipComponent"

        fun newInstance(): MusicSearchFragment = MusicSearchFragment()
    }

    private lateinit var viewModel: MusicStoreViewModel
    private var adapter: MusicFeaturedAdapter? = null

    /**
     * Every clip dialog gets this listener; taking a part ends the hosting MSBaseActivity with
     * that music, start and length, while closing the dialog does nothing.
     */
    private val onMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(musicItem: MusicItem, startMs: Int, durationS: Int) {
            (activity as? MSBaseActivity)?.returnResult(musicItem, startMs, durationS)
        }

        override fun onMusicActionClose(musicItem: MusicItem, durationS: Int) = Unit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.music_store_fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(MusicStoreViewModel::class.java)
        // The host activity must be an MSBaseActivity, because this unchecked cast fails
        // otherwise.
        adapter = MusicFeaturedAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                showClip(item)
            }
        })
        view.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
        val input = view.findViewById<EditText>(R.id.searchEt)
        // Only the search key returns true (consuming the action) and starts a search; other
        // actions go on to the default handling.
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(input.text.toString()) }
        }
        view.findViewById<View>(R.id.searchBtn).setOnClickListener { search(input.text.toString()) }
        view.findViewById<View>(R.id.backBtn).setOnClickListener { activity?.finish() }
    }

    /** Lists the matches of [text]; a blank keyword searches nothing. */
    private fun search(text: String) {
        val keyword = text.trim()
        // A keyword of only spaces is dropped here, e.g. "  " trims to empty; when checkNetToast
        // returns false, nothing is searched either.
        if (keyword.isEmpty() || !checkNetToast()) return
        // Stops any preview still playing from the earlier results before those results are
        // replaced.
        MSAudioPlayer.stop()
        showLoadingDialog()
        // Each search adds a new observer tied to the view's lifecycle, so the observer goes away
        // with the view; null is passed as the next id, as for a first page.
        viewModel.searchMusicList(keyword, null).observe(viewLifecycleOwner, Observer { onResult(keyword, it) })
    }

    private fun onResult(keyword: String, result: MSLoadStatus<MusicListData>) {
        hideLoadingDialog()
        // An error shows only its message, if it has one, and leaves the earlier results on
        // screen.
        if (result.status == MSLoadStatus.ERROR) {
            result.message?.let { ToastHelper.show(it) }
            return
        }
        adapter?.setSearchKeyWord(keyword)
        adapter?.setNewData(result.data?.dataList)
        // The empty-state text shows when the adapter's data is null or empty after the update.
        requireView().findViewById<TextView>(R.id.statusTv).visibility =
            if (adapter?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun showClip(musicItem: MusicItem) {
        // Does nothing on a quick repeat tap or when the music has no local file yet, since the
        // dialog cuts the local file.
        if (MusicStoreUtils.isFastClick() || musicItem.musicPath.isNullOrEmpty()) return
        // Only one clip dialog shows at a time, so a tap while one is already under CLIP_TAG does
        // nothing.
        if (childFragmentManager.findFragmentByTag(CLIP_TAG) == null) {
            // With no launch option the part is 20 s long, but an option whose clipDurationS is 0
            // passes 0 on as it is.
            MusicClipComponent.newInstance(musicItem, MSServices.launchOption?.clipDurationS ?: 20L, onMusicActionListener)
                .show(childFragmentManager, CLIP_TAG)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released in onDestroy, when the fragment itself goes away, rather than
        // with its view.
        adapter?.onDestroy()
    }
}
