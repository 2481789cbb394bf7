/*
 * Shows the device's local music in a list and opens a clip dialog for a chosen track. When the
 * view is created, the fragment builds the adapter and list, adds a header that hands off to the
 * business service's video-to-music flow, starts observing the view model's list, and then asks
 * for storage read permission. The permission result starts the load in the view model. The
 * LiveData observer then either shows an empty state or fills the adapter. Finishing a clip sends
 * the item and its time range back through the hosting activity.
 */
package com.bi.musicstore.music.ui

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.PermissionChecker
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.adapter.LocalMusicAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.dralavo.widget.MultiStatusView

import tv.athena.util.RuntimeInfo

internal class MusicLocalFragment : MSBaseFragment() {

    /**
     * Scoped to this fragment, so the loaded list survives view recreation while the fragment
     * lives.
     */
    private val mViewModel by viewModels<MusicLocalViewModel>()
    private var mAdapter: LocalMusicAdapter? = null
    private var visibleToUser = false

    /**
     * Shared by every clip dialog this fragment opens. It does nothing if the host is not an
     * MSBaseActivity.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(musicItem: MusicItem, startTimeMs: Int, durationMs: Int) {
            (activity as? MSBaseActivity)?.returnResult(musicItem, startTimeMs, durationMs)
        }

        override fun onMusicActionClose(musicItem: MusicItem, requestCode: Int) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_local, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first: initListeners adds the header to mAdapter, and with a null
        // adapter the safe call would silently drop the header.
        initViews()
        initListeners()
        initData()
    }

    private fun initData() {
        // The answer arrives in onRequestPermissionsResult, which loads the list or shows the
        // error state.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
    }

    private fun initListeners() {
        val header = LayoutInflater.from(context).inflate(R.layout.music_store_item_local_header, null)
        mAdapter?.addHeaderView(header)
        header.setOnClickListener {
            activity?.let {
                MSServices.bizService?.clickVideoToMusic(it, MSServices.launchOption)
            }
        }
        // Bound to the view lifecycle, so a recreated view does not stack observers.
        mViewModel.localMusicListLiveData.observe(viewLifecycleOwner, Observer { datas ->
            val multiStatusView = requireView().findViewById<MultiStatusView>(R.id.multiStatusView) ?: return@Observer
            // An empty list shows the empty text at status 0 and keeps the status view on top of
            // the list.
            if (datas.isEmpty()) {
                multiStatusView.setEmptyText(R.string.music_store_local_no_data)
                multiStatusView.status = 0
                multiStatusView.visibility = View.VISIBLE
            } else {
                requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.status = 0
                multiStatusView.visibility = View.GONE
                mAdapter?.setNewData(datas)
            }
        })
    }

    private fun initViews() {
        // Requires the host to be an MSBaseActivity; any other host makes this cast throw.
        mAdapter = LocalMusicAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun onMusicClip(musicItem: MusicItem) {
        // Taps that MusicStoreUtils.isFastClick reports as too quick are dropped before any dialog
        // is opened.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        val path = musicItem.musicPath
        // Tracks with no file path cannot be clipped and are ignored.
        if (path.isNullOrEmpty()) {
            return
        }
        // The tag check keeps a second dialog from opening while one is already shown.
        if (childFragmentManager.findFragmentByTag("MusicClipComponent") != null) {
            return
        }
        // The clip length is in seconds, taken from the launch option or 20 when unset.
        MusicClipComponent.newInstance(musicItem, MSServices.launchOption?.clipDurationS
                ?: 20, mOnMusicActionListener)
                .show(childFragmentManager, "MusicClipComponent")
    }


    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released in onDestroy, not onDestroyView, matching its creation once per
        // view while the fragment lives.
        mAdapter?.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission state is read back from the app context, not from grantResults. If it is
        // granted, local music loads using the launch option's duration bounds, or a 5000 ms
        // minimum and no maximum when unset.
        if (PermissionChecker.checkSelfPermission(RuntimeInfo.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            mViewModel.loadLocalMusic(
                    MSServices.launchOption?.minDurationMs ?: 5 * 1000,
                    MSServices.launchOption?.maxDurationMs ?: Long.MAX_VALUE
            )
        } else {
            // On denial, status 2 shows the permission error text in place of the list.
            requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.setErrorText(R.string.music_store_external_permission)
            requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.status = 2
            requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.visibility = View.VISIBLE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only recorded here.
        visibleToUser = isVisibleToUser
    }

    companion object {
        private const val TAG = "LocalMusicFragment"
        private const val PERMISSION_CODE = 8

        fun newInstance(): MusicLocalFragment {
            return MusicLocalFragment()
        }
    }

}
