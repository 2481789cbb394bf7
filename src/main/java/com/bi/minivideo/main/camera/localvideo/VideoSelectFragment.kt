/*
 * Shows the bottom strip of chosen local media and keeps it in step with orderedLiveData of the
 * activity-scoped MultiClipViewModel. initData must run before initListener, because the observer
 * diffs each new list against the adapter that initData creates. When the list becomes empty the
 * strip's root shrinks from 150 to 60 dp, and it grows back when items arrive. Removal taps are
 * only posted as an IVideoItemRemoveEvent, and the confirm tap goes to VideoLocalActivity.
 */
package com.bi.minivideo.main.camera.localvideo

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.dralavo.commonutil.util.DensityUtil
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.core.sly.Sly
import tv.athena.util.common.FileUtils as FileUtil
import tv.athena.util.toast.ToastHelper

class VideoSelectFragment : BaseLinkFragment(), Animator.AnimatorListener {

    private var viewModel: MultiClipViewModel? = null
    private var adapter: VideoSelectAdapter? = null

    private var expanded = false
    private var animator: Animator? = null
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val wrapper = ContextThemeWrapper(activity, R.style.full_screen_translucent_fragment_dialog)
        val newInflater = inflater.cloneInContext(wrapper)
        val root = newInflater.inflate(R.layout.fragment_video_local_choose, null)
        // Kept so collapse and expand can resize this root's height.
        rootView = root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        // Scoped to the activity, so anything that gets MultiClipViewModel from the same activity
        // sees the same orderedLiveData.
        viewModel = ViewModelProviders.of(activity!!).get(MultiClipViewModel::class.java)

        requireView().findViewById<TextView>(R.id.choose_tips)?.text = getString(R.string.local_video_tab_tips)

        requireView().findViewById<RecyclerView>(R.id.local_selected_recyclerview)?.let { recyclerView ->
            recyclerView.setHasFixedSize(true)
            val context = recyclerView.context
            recyclerView.layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = VideoSelectAdapter(ArrayList())
            adapter?.setListener(ItemActionHandler(recyclerView, this))
            recyclerView.adapter = adapter

            recyclerView.itemAnimator = DefaultItemAnimator()
            // Seeds the strip with the current selection. The observer's first delivery then finds
            // equal sizes and skips diffing, though it still expands or collapses.
            viewModel?.orderedLiveData?.value?.let {
                adapter?.addData(it)
            }
        }
    }

    /**
     * 事件监听
     */
    private fun initListener() {
        viewModel?.orderedLiveData?.observe(viewLifecycleOwner, {
            it ?: return@observe

            // A non-empty list marks the confirm text selected and opaque. An empty list draws it
            // at half alpha (0x80).
            val canConfirm = it.size >= 1
            requireView().findViewById<TextView>(R.id.local_confirm_text)?.isSelected = canConfirm
            if (canConfirm) {
                requireView().findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0xff1c1c1c.toInt())
            } else {
                requireView().findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0x801c1c1c.toInt())
            }

            // Sizes are compared against what the adapter holds before this update, so at most one
            // of the three flags is true.
            val append = it.size > adapter?.itemCount ?: 0
            val remove = it.size < adapter?.itemCount ?: 0
            val equals = it.size == adapter?.itemCount ?: 0

            if (it.isEmpty()) {
                collapse()
            } else {
                expand()
            }

            // An empty list clears the adapter and reports the whole old range as removed. It
            // returns before scrolling.
            if (it.size == 0) {
                val oldSize = adapter?.itemCount ?: 0
                adapter?.data?.clear()
                adapter?.notifyItemRangeRemoved(0, oldSize)
                return@observe
            }

            if (equals) {
                return@observe
            } else if (remove) {
                // The first index where the new path differs from the adapter's item at that index
                // is the removed row. With [a,b,c] held and [a,c] new, index 1 holds c against b,
                // so index 1 is removed. If every new item matches the held prefix, as with [a,b],
                // the last row, index 2, is removed. Only one row is removed per update.
                kotlin.run {
                    it.forEach { new ->
                        val index = it.indexOf(new)
                        val url = new.path
                        val oldUrl = adapter?.data?.get(index)?.path

                        if (!url.equals(oldUrl)) {
                            adapter?.remove(index)
                            return@observe
                        }
                    }
                    adapter?.remove((adapter?.itemCount ?: 1) - 1)
                }
            } else if (append) {
                // Appending adds the new tail, the items past those the strip holds.
                adapter?.addData(it.drop(adapter?.itemCount ?: 0))
            }

            // Scrolls so the newest item at the end is in view.
            if (it.size > 0)
                requireView().findViewById<RecyclerView>(R.id.local_selected_recyclerview)?.smoothScrollToPosition(it.size - 1)

        })

        requireView().findViewById<TextView>(R.id.local_confirm_text)?.setOnClickListener {
            // Taps within 500 ms of the last are dropped.
            if (ClickThrottle.isFastClick(500)) {
                return@setOnClickListener
            }
            // An empty strip shows the minimum-selection toast. The confirmation only reaches the
            // activity when it is a VideoLocalActivity.
            if ((adapter?.itemCount ?: 0) == 0) {
                ToastHelper.show(R.string.select_local_video_min_msg)
            }

            (activity as? VideoLocalActivity)?.confirmSelection()
        }
    }

    /**
     * The expanded flag makes repeated updates with the same emptiness a no-op. The animation
     * always starts from 150 dp, so a collapse that interrupts an expand jumps there first. The
     * fragment is not added as a listener, so a collapse triggers no rebinding of its own.
     */
    private fun collapse() {
        if (!expanded) {
            // 已收起
            return
        }
        expanded = false
        val view: View = rootView
        val startValue = DensityUtil.dip2px(150f)
        val endValue = DensityUtil.dip2px(60f)

        val layoutParams = view.layoutParams
        // cancel runs before the listeners are removed, so cancelling a running expand still fires
        // its onAnimationCancel and onAnimationEnd rebinding.
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
        animator = ValueAnimator.ofInt(startValue, endValue).apply {
            duration = 150
            interpolator = LinearInterpolator()
            addUpdateListener {
                layoutParams.height = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
            start()
        }
    }

    /**
     * Grows the root from 60 to 150 dp over 150 ms. It registers the fragment as listener, so this
     * animation's start, cancel and end each rebind the item views.
     */
    private fun expand() {
        if (expanded) {
            // 已展开
            return
        }
        expanded = true
        val view: View = rootView
        val startValue = DensityUtil.dip2px(60f)
        val endValue = DensityUtil.dip2px(150f)

        val layoutParams = view.layoutParams
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
        animator = ValueAnimator.ofInt(startValue, endValue).apply {
            duration = 150
            interpolator = LinearInterpolator()
            addUpdateListener {
                layoutParams.height = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
            addListener(this@VideoSelectFragment)
            start()
        }
    }

    /// animator listeners

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // The end rebind is posted 200 ms later on the main thread, and adapter is read when it
        // runs.
        YYTaskExecutor.postToMainThread({
            adapter?.notifyDataSetChanged()
        }, 200)
    }

    override fun onAnimationCancel(animation: Animator) {
        // re-bind RecyclerView item views
        adapter?.notifyDataSetChanged()
    }

    override fun onAnimationStart(animation: Animator) {
        // re-bind RecyclerView item views
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the height animation from updating rootView after destruction. Because cancel
        // comes first, a running expand's end callback still posts its delayed rebind.
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
    }

    /**
     * Uses recyclerView only for its context and fragment only for the adapter's current data.
     */
    private class ItemActionHandler(private val recyclerView: RecyclerView, private val fragment: VideoSelectFragment) : VideoSelectAdapter.OnItemActionListener {
        override fun onRemove(position: Int, item: LocalInfo) {
            // Sends the tapped item with the adapter's whole list, which is null if no adapter
            // exists; the strip itself changes only through later orderedLiveData updates.
            Sly.postMessage(IVideoItemRemoveEvent(item, fragment.adapter?.data))
        }

        override fun onVideoClick(position: Int, item: LocalInfo) {
            // Video and image taps behave the same. A missing file shows a toast; otherwise
            // ImagePreviewActivity opens on the path.
            if (!FileUtil.isFileExists(item.path)) {
                ToastHelper.show(R.string.str_error_for_file_no_exist)
                return
            }
            recyclerView.context.let {
                ImagePreviewActivity.start(it, item.path!!)
            }
        }

        override fun onImageClick(position: Int, item: LocalInfo) {
            if (!FileUtil.isFileExists(item.path)) {
                ToastHelper.show(R.string.str_error_for_file_no_exist)
                return
            }
            recyclerView.context.let {
                ImagePreviewActivity.start(it, item.path!!)
            }
        }
    }
}
