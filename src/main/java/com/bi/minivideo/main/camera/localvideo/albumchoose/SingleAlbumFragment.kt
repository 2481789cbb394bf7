/*
 * Shows the image paths passed in the IMAGE_LIST argument as a four-column grid, with a progress
 * bar until the list is bound. onCreateView inflates the layout and looks up the views.
 * onActivityCreated then reads the argument and gives the paths to an adapter built around the
 * host AvatarChooseAlbumActivity. If the list is missing, the loading bar stays visible and a
 * toast is shown.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.SingleAlbumRVAdapter

class SingleAlbumFragment : Fragment() {
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRvAdapter: SingleAlbumRVAdapter
    lateinit var mLoading: ProgressBar
    /**
     * Null when the fragment has no arguments or no IMAGE_LIST entry.
     */
    private var imageList: ArrayList<String>? = null

    fun bindViews(viewRoot: View) {
        mRecyclerView = viewRoot.findViewById(R.id.single_album_rv)
        mLoading = viewRoot.findViewById(R.id.single_album_loading)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imageList = if (arguments == null) null else
            arguments!!.getStringArrayList(IMAGE_LIST)
        if (imageList != null) {
            // The host must be an AvatarChooseAlbumActivity; under any other host this cast
            // throws.
            mRvAdapter = SingleAlbumRVAdapter(activity as AvatarChooseAlbumActivity)
            mRecyclerView.adapter = mRvAdapter
            mRecyclerView.layoutManager = GridLayoutManager(getActivity(), 4)
            mRvAdapter.setPaths(imageList!!)
            // A full refresh after setPaths replaces the whole path list.
            mRvAdapter.notifyDataSetChanged()
            mRecyclerView.visibility = View.VISIBLE
            // INVISIBLE hides the bar but keeps its space in the layout.
            mLoading.visibility = View.INVISIBLE
        } else {
            // The grid and loading bar stay as inflated, and no second load is attempted.
            ToastUtils.showToast("Loading images error")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewRoot = inflater.inflate(R.layout.fragment_single_album, container, false)
        bindViews(viewRoot)
        return viewRoot
    }

    companion object {
        /**
         * The argument key under which callers must put the ArrayList of path strings.
         */
        const val IMAGE_LIST = "IMAGE_LIST"
    }
}
