/*
 * Lists the device's photos in a four-column grid and lets the user pick them into a
 * MultiClipViewModel shared at activity scope. onViewCreated starts loadPhotos, which queries
 * images on an IO thread and hands the mapped LocalMediaInfo list to showResult on the main
 * thread. Taps arrive through onItemOpen, which checks the selection limit, file size and pixel
 * size before adding a type-1 LocalInfo to the model; unSelect and the IVideoItemRemoveEvent
 * handler take picks back out. The adapter reads selection state back through isSelected and
 * getSelectedIndex, so the notify calls here only ask it to rebind from the model.
 */
package com.bi.minivideo.main.camera.localvideo

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.album.ImageRepository
import com.ai.fly.utils.MediaStoreUtil
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.baseui.recyclerview.GridItemDecoration
import com.bi.baseui.utils.ToastUtils
import com.bi.baseui.widget.WrapGridLayoutManager
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipConfig
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.dralavo.commonutil.util.DensityUtil
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.util.common.ImageUtils
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.create
import java.io.File

class PhotoLocalFragment : BaseLinkFragment(), LocalAdapter.ItemListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: LocalAdapter

    /**
     * Starting value only; onCreateView replaces it with MultiClipConfig.MAX_COUNT or LIMIT_COUNT
     * depending on model.ready.
     */
    private var maxSelectCount = 10

    /**
     * Set in onCreateView; the selection methods dereference it and its LiveData values with !!,
     * so they must run only after the view is created and while those lists are non-null.
     */
    private lateinit var model: MultiClipViewModel

    companion object {
        fun newInstance(): PhotoLocalFragment {
            return PhotoLocalFragment()
        }
    }

    /**
     * Linear match by path against the model's picked images; the path is the identity used for a
     * photo throughout this fragment.
     */
    override fun isSelected(path: String): Boolean {
        val images = model.imageLiveData.value!!
        images.forEach {
            if (it.path == path) {
                return true
            }
        }
        return false
    }

    override fun isDurationVisible(): Boolean = false

    override fun onItemOpen(item: LocalMediaInfo, duration: Long, position: Int) {
        val path = item.path
        MLog.info("PhotoLocalFragment", "selectVideo path=$path")
        if (activity == null) return

        // When the model is ready, only photos count toward the limit; otherwise every pick in the
        // model counts, videos included. The two branches below differ only in which tip text they
        // show.
        val count = if (model.ready) selectedCount else totalSelectedCount
        if (model.ready) {
            if (count >= maxSelectCount) {
                ToastUtils.showMessage(resources.getString(R.string.local_video_photo_tips_d, maxSelectCount))
                return
            }
        } else {
            if (count >= maxSelectCount) {
                ToastUtils.showMessage(
                    resources.getString(
                        R.string.local_video_select_tips_d, maxSelectCount
                    )
                )
                return
            }
        }
        val file = File(path)
        // 1 GB
        if (file.length() > 1073741824L) {
            ToastUtils.showMessageRes(R.string.resource_not_valid)
            return
        }
        val wh: IntArray
        // Before Android Q the size is read from the file path; from Q on it is queried through
        // the item's content uri.
        if (MediaStoreUtil.isPreQ()
        ) {
            wh = ImageUtils.getImageSize(path)
        } else {
            wh =
                MediaStoreUtil.queryImageSize(
                    item.uri.toString()
                )
        }
        // Rejected only when both sides exceed 5000, so 6000x4000 passes while 6000x6000 fails; a
        // zero width or height is rejected too.
        if ((wh[0] > 5000 && wh[1] > 5000) || wh[0] == 0 || wh[1] == 0) {
            ToastUtils.showMessageRes(R.string.resource_not_valid)
            return
        }
        // The limit check runs first, so re-tapping an already picked photo at the limit shows the
        // limit tip instead of silently returning.
        if (isSelected(path)) return
        val info = LocalInfo(path, 1, index = position, localMediaInfo = item)
        model.addImage(info)
        // When this pick reaches the limit (e.g. 9 picked, limit 10), the whole grid rebinds;
        // otherwise only the tapped cell gets the partial payload.
        if (count + 1 == maxSelectCount) {
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.notifyItemChanged(position, listOf(1))
        }
    }

    /**
     * Returns the 1-based order of the path in orderedLiveData, e.g. the third ordered entry
     * yields 3, and 0 when the path is not there.
     */
    override fun getSelectedIndex(path: String): Int {
        val items = model.orderedLiveData.value!!
        for (i in items.indices) {
            val _item = items[i]
            if (path == _item.path) {
                return i + 1
            }
        }
        return 0
    }

    /**
     * Used when model.ready: photos counted by the model plus picked images.
     */
    private val selectedCount: Int
        get() {
            val video = model.countPhotos()
            val image = model.imageLiveData.value!!.size
            return video + image
        }

    /**
     * Used otherwise: the model's total item count plus both picked images and picked videos.
     */
    private val totalSelectedCount: Int
        get() {
            var count = model.getTotalItemCount()
            count += model.imageLiveData.value!!.size
            count += model.videoLiveData.value!!.size
            return count
        }

    private fun loadPhotos() {
        // Only images of at most 20971520 bytes (20 x 1024 x 1024) are queried; the argument binds
        // to the ? placeholder.
        val selection = " ${MediaStore.Images.Media.SIZE} <= ? "
        val bundle = arrayOf("20971520") //20MB
        val sbuscribe = ImageRepository.instance.queryImages(true, selection, bundle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        sbuscribe.subscribe({
            MLog.info("PhotoLocalFragment", "getAllImagesObservable ", it)
            val result = mutableListOf<LocalMediaInfo>()
            // Each result becomes an unselected LocalMediaInfo whose thumbnail is the image path
            // itself and whose time is 0.
            it.forEach {
                val item = LocalMediaInfo()
                item.path = it.path
                item.thumb = it.path
                item.uri = it.uri
                item.time = 0
                item.select = false
                result.add(item)
            }
            showResult(result)
        }, {
            // A failed query is shown the same way as an empty album.
            MLog.error("PhotoLocalFragment", "getAllImagesObservable ", it)
            showResult(mutableListOf())
        })
    }

    /**
     * Removes the first picked image with this path from the model and returns it, or returns null
     * when nothing matched; unSelect uses the null to skip all refreshing.
     */
    private fun removeSelectedByPath(path: String): LocalInfo? {
        val images = model.imageLiveData.value!!
        val item = images.find { it.path == path }
        if (item != null) {
            model.removeFromImages(item)
        }
        return item
    }

    private fun showResult(result: List<LocalMediaInfo>) {
        MLog.info("PhotoLocalFragment", "showResult result = ${result.size}")
        if (FP.empty(result)) {
            showStatus(0, R.string.local_photo_not_found)
        } else {
            hideStatus()
            // Results that arrive before the adapter exists are dropped.
            if (::mAdapter.isInitialized) {
                mAdapter.replaceItems(result)
            }
        }
    }

    /**
     * Queues the delayed refresh and scrolls at once, so the scroll happens before the rebind.
     */
    private fun scrollToTop() {
        if (!isAdded) return
        refreshAdapter()
        recyclerView.scrollToPosition(0)
    }

    /**
     * After a 300 ms delay, rebinds every cell with payload 1 when the grid has items, or reloads
     * the album when it is empty.
     */
    private fun refreshAdapter() {
        if (!isAdded) return
        if (::mAdapter.isInitialized) {
            create {
                val size = mAdapter.itemCount
                if (size > 0) {
                    mAdapter.notifyItemRangeChanged(0, size, 1)
                } else {
                    loadPhotos()
                }
                size
            }.setTaskContext(CoroutinesTask.defaultContext).startDelayed(300)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_local_list_new, container, false)
        recyclerView = view.findViewById(R.id.album_grid)

        // 2 dp gaps between cells only; the outer edges of the grid get none.
        val margin = DensityUtil.dipToPx(2F)
        val itemDecoration = GridItemDecoration(margin, 0)
        itemDecoration.setHorizontalEdgeEnabled(false)
        itemDecoration.setVerticalEdgeEnabled(false)
        recyclerView.addItemDecoration(itemDecoration)

        recyclerView.layoutManager = WrapGridLayoutManager(context, 4)
        // Scoped to the activity so the selection is shared with anything else in the same
        // activity.
        model = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
        // The limit is fixed when the view is created; a later change to model.ready does not
        // update it or the adapter.
        maxSelectCount = if (model.ready) {
            MultiClipConfig.MAX_COUNT
        } else {
            MultiClipConfig.LIMIT_COUNT
        }

        // The adapter gets the limit fixed above and media type 1, the same type given to photo
        // LocalInfo entries.
        mAdapter = LocalAdapter(
            this@PhotoLocalFragment, model, maxSelectCount, 1, this
        )

        recyclerView.adapter = mAdapter

        return view;
    }

    @MessageBinding
    fun onItemRemove(event: IVideoItemRemoveEvent) {
        if (event.info.type == 1) {
            val notifyIndex =
                mAdapter.getItems().getOrNull(event.info.index)
            var notifyType = 0
            notifyIndex?.run {
                if (this.path?.equals(event.info.type) == true) {

                    notifyType = 1
                } else {
                    notifyType = 0
                }
            }
            if (notifyType == 1) {
                if (null != event.info?.path)
                    unSelect(event.info.localMediaInfo!!, event.info.index, null)
            } else {
                // Scans the grid and unselects each item whose path matches, passing the iterator
                // so unSelect can drop a missing file without breaking this loop.
                var index = -1;
                val iterator = mAdapter.getItems().iterator();
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    index++;
                    if (item.path.equals(event.info.path)) {
                        unSelect(item, index, iterator)
                    }
                }
                // A pick the album does not hold (an earlier one, or the online gallery's) is taken back alone.
                event.info.path?.let { removeSelectedByPath(it) }
            }
        } else {
            val iterator = event.localInfos
            iterator?.forEachIndexed { index, localInfo ->
                if (localInfo.type == 1) {
                    mAdapter.notifyItemChanged(index, 1)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded once the view exists, so showResult finds the adapter initialized.
        loadPhotos()
    }

    override fun unSelect(info: LocalMediaInfo, position: Int, iterator: MutableIterator<LocalMediaInfo>?) {
        val path = info.path
        MLog.info("PhotoLocalFragment", "unSelect path=$path")
        if (activity == null) return
        // Counted before removal, so isMax tells whether the grid was at the limit before this
        // pick is taken back.
        val count = when (model.ready) {
            true -> {
                selectedCount
            }

            false -> {
                totalSelectedCount
            }
        }

        // E.g. with limit 10 and 10 picked, isMax is true and the whole grid rebinds; with 5
        // picked only the cells still picked and this position rebind.
        val isMax = (count) >= maxSelectCount
        if (removeSelectedByPath(path) != null) {
            if (isMax) {
                mAdapter.notifyDataSetChanged()
            } else {
                // Cells still picked rebind because the order numbers they show come from the
                // model and may change after a removal.
                mAdapter.getItems().forEachIndexed { index, localInfo ->
                    val item = localInfo
                    for (selected in model.imageLiveData.value!!) {
                        if (selected.path == item.path) {
                            mAdapter.notifyItemChanged(index, listOf(1))
                        }
                    }
                }
                mAdapter.notifyItemChanged(position, listOf(1))
            }
            // A picked file that no longer exists on disk is also dropped from the grid: through
            // the caller's iterator when one is given, keeping that loop valid, or by position
            // otherwise.
            if (!FileUtil.isFileExist(path)) {
                if (iterator != null) {
                    iterator.remove()
                    mAdapter.notifyItemRemoved(position)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mAdapter.removeItem(position)
                }
            }
        }
    }

    /**
     * Adapter callback for an item whose file is gone; it only shows a tip.
     */
    override fun onFileMissing() {
        ToastUtils.showMessageRes(R.string.local_photo_no_exist)
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
