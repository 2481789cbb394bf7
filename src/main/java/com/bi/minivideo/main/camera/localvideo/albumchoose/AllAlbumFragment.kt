/*
 * Shows the list of image albums inside AvatarChooseAlbumActivity: onCreateView binds the list and
 * the spinner, then onActivityCreated loads album buckets from ImageRepository on the IO scheduler
 * and hands them to the adapter on the main thread. The spinner is hidden once loading ends with a
 * list or an error, and the list is made visible only on success.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumInfo
import app.album.ImageRepository
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.AllAlbumRVAdapter
import io.reactivex.MaybeObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AllAlbumFragment : Fragment() {

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The cast requires the host to be AvatarChooseAlbumActivity, and the adapter is built with
    // that activity. The views used here were bound in onCreateView, which runs before this
    // callback, so the lateinit view fields are already set.
    val acty = activity as AvatarChooseAlbumActivity
    mRvAdapter = AllAlbumRVAdapter(acty)
    mRecyclerView.adapter = mRvAdapter
    mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    ImageRepository.loadImageBuckets()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : MaybeObserver<List<AlbumInfo>> {
          // Set in onSubscribe, which RxJava calls before onSuccess or onError, so both terminal
          // callbacks can dispose it.
          lateinit var disposable: Disposable
          override fun onSuccess(t: List<AlbumInfo>) {
            mRvAdapter.setImageBuckets(t)
            mRvAdapter.notifyDataSetChanged()
            mRecyclerView.visibility = View.VISIBLE
            mLoading.visibility = View.INVISIBLE
            disposable.let { if (!it.isDisposed) it.dispose() }
          }

          override fun onError(e: Throwable) {
            mLoading.visibility = View.INVISIBLE
            ToastUtils.showToast(e.message)
            disposable.let { if (!it.isDisposed) it.dispose() }
          }

          override fun onSubscribe(d: Disposable) {
            disposable = d
          }

          // An empty Maybe completes without a list, so no view changes.
          override fun onComplete() {
          }
        })
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_all_album, container, false)
    bindViews(view)
    return view
  }

  /**
   * Called from onCreateView; it also sets the header title to the albums label, but only when
   * hosted by AvatarChooseAlbumActivity.
   */
  fun bindViews(viewRoot: View) {
    mRecyclerView = viewRoot.findViewById(R.id.all_album_rv)
    mLoading = viewRoot.findViewById(R.id.all_album_loading)
    if (activity is AvatarChooseAlbumActivity) {
      (activity as AvatarChooseAlbumActivity).setTitle(getString(R.string.albums))
    }
  }

  lateinit var mRecyclerView: RecyclerView

  lateinit var mRvAdapter: AllAlbumRVAdapter

  lateinit var mLoading: ProgressBar
}
