/*
 * Shows the list of available filters in a horizontal row in a bottom panel that the host can add,
 * show or hide with slide animations, and appends new filters to the row when an add event
 * arrives. In onViewCreated, initViewModel runs before initViews, so the adapter is built with the
 * activity-scoped view model. The seek bar and the close button live in the same layout. The
 * fragment stays subscribed from onCreate to onDestroy, so events can arrive while it is detached;
 * onFilterItemAdd checks for this.
 */
package com.bi.minivideo.main.camera.record.beauty

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log2.LogFacade
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.filter.FilterManager
import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent
import com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter.BeautyFilterItemDecoration
import com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter.BeautyFilterRecyclerViewAdapter
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel
import com.bi.minivideo.main.databinding.LayoutFragmentBottomFilterBinding
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

class BottomFilterFragment : Fragment() {
    /**
     * Null until onCreateView inflates the layout; every use goes through a safe call, so anything
     * run before inflation does nothing.
     */
    private var binding: LayoutFragmentBottomFilterBinding? = null
    /**
     * Shared with the host activity through ViewModelProviders; stays null if initViewModel ran
     * with no activity attached.
     */
    private var viewModel: BottomBeautyMainViewModel? = null

    //列表
    private var adapter: BeautyFilterRecyclerViewAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate rather than onCreateView keeps event delivery alive across view
        // recreation, until onDestroy unregisters it.
        Sly.subscribe(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container, savedInstanceState)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the view model must exist before initViews hands it to the adapter, and
        // before bindLifecycleAndViewModel puts it in the layout binding.
        initViewModel()
        initData()
        initViews()
        bindLifecycleAndViewModel()//使用dataBinding的时候
        onDataReady()
        onEventsBound()
        onViewsBound()
    }

    /**
     * view完全构建的时候
     */
    open fun onViewsBound() {}

    /**
     * 数据构建完成
     */
    open fun onDataReady() {}

    /**
     * 事件触发，例如点击之类
     */
    open fun onEventsBound() {}

    open fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun applyLegacyMargin() {
        // On API 22 and below, the seek bar gets wrap-content height and a 12dp bottom margin;
        // newer versions keep the layout's values.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1一下给一个高度
            setBarBottomMargin(binding?.seekBar, dpToPx(12.0f))
        }
    }

    /**
     * Only changes bars whose params are MarginLayoutParams. The height is always reset to
     * WRAP_CONTENT, but a margin of zero or less leaves the existing bottom margin as it is.
     * Assigning the params back requests a new layout.
     */
    fun setBarBottomMargin(bar: SeekBar?, bottomMargin: Int) {
        if (bar != null) {
            val layoutParams = bar.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                if (bottomMargin > 0) {
                    layoutParams.bottomMargin = bottomMargin
                }
                bar.layoutParams = layoutParams
            }
        }
    }

    /**
     * 初始化dataBinding
     */
    open fun bindLifecycleAndViewModel() {
        // A lifecycle owner lets LiveData fields in the layout refresh the views while this
        // fragment is active.
        binding?.lifecycleOwner = this
        // With no shared model, the layout gets a fresh BottomBeautyMainViewModel, but the adapter
        // still holds null, so its selectFilter does nothing.
        binding?.viewModel = if (viewModel != null) {
            viewModel!!
        } else {
            BottomBeautyMainViewModel()
        }
    }

    /**
     * Returns true only when a transaction ran: an add under TAG if the fragment was never added,
     * or a show if it is hidden. It returns false when the fragment is already visible. commitNow
     * runs at once, so isAdded and isHidden are up to date on return, and allowing state loss lets
     * it run after state is saved.
     */
    fun showOrAddFragment(fragmentManager: FragmentManager, @IdRes containerViewId: Int): Boolean {
        if (!isAdded) {
            LogFacade.info(TAG, "add")
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .add(containerViewId, this, TAG)
                    .commitNowAllowingStateLoss()
            return true
        } else if (isHidden) {
            LogFacade.info(TAG, "show")
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .show(this)
                    .commitNowAllowingStateLoss()

            return true
        }

        return false
    }

    /**
     * Hides the fragment only if it is added and visible, and returns whether a hide ran.
     */
    fun hideFragment(fragmentManager: FragmentManager): Boolean {
        if (isAdded && !isHidden) {
            LogFacade.info(TAG, "hide")
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .hide(this)
                    .commitNowAllowingStateLoss()

            return true
        }

        return false
    }

    /**
     * Converts by screen density and truncates; for example, 12dp at density 2.75 gives 33.0, so
     * 33px.
     */
    fun dpToPx(dp: Float): Int {
        val resources = RuntimeInfo.appContext.resources
        val displayMetrics = resources.displayMetrics
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)

        return px.toInt()
    }

    /**
     * The binding is not attached to the container, because the fragment manager attaches the
     * returned root view.
     */
    fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = LayoutFragmentBottomFilterBinding.inflate(inflater, container, false)
    }

    open fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity!!).get(BottomBeautyMainViewModel::class.java)
        }
    }

    open fun initViews() {
        adapter = BeautyFilterRecyclerViewAdapter(viewModel)

        // The list starts from a copy of the filters FilterManager holds now; later additions
        // arrive only through onFilterItemAdd.
        val items: List<LocalEffectItem> = FilterManager.instance().filterItemsCopy
        adapter?.setList(items)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView?.adapter = adapter
        binding?.recyclerView?.layoutManager = layoutManager
        // The first item gets 20dp of space on the left and every other item 10dp; each item gets
        // 10dp on the right.
        binding?.recyclerView?.addItemDecoration(
                BeautyFilterItemDecoration(
                        firstItemLeftMargin = dpToPx(20.0f),
                        itemLeftMargin = dpToPx(10.0f),
                        itemRightMargin = dpToPx(10.0f)
                )
        )

        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // EditActivity is told the panel closed only when hideFragment actually hid it, not when
        // it was already hidden.
        binding?.closeView?.setOnClickListener {
            if (activity != null && activity?.supportFragmentManager != null) {
                if (hideFragment(activity!!.supportFragmentManager)) {
                    if (activity is EditActivity) {
                        (activity as EditActivity).onFilterPanelHidden()
                    }
                }
            }
        }

        applyLegacyMargin()
    }

    /**
     * Sly delivers FilterItemAddEvent here. Events that arrive while the fragment is detached, or
     * while the list is scrolling, are dropped, so that item stays missing from this list until it
     * is rebuilt.
     */
    @MessageBinding
    fun onFilterItemAdd(filterItemAddEvent: FilterItemAddEvent) {
        LogFacade.info(TAG, "onFilterItemAdd")
        if (!isAdded) {
            return
        }

        val isScrollIdle = binding?.recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE
        if (isScrollIdle) {
            LogFacade.info(TAG, "onFilterItemAdd success")
            // The size before the add is the index reported as inserted, which is the new last
            // slot. If there is no adapter, the size is null and no notification is sent.
            val oldListSize = adapter?.listSize
            adapter?.addItem(filterItemAddEvent.filterItem)

            try {
                if (oldListSize != null) {
                    adapter?.notifyItemInserted(oldListSize)
                }
            } catch (throwable: Throwable) {
                // Failures while notifying are only logged at debug level; the item stays in the
                // adapter's list.
                LogFacade.debugDefault(TAG, "cause=${throwable.cause}, message=${throwable.message}")
            }
        }
    }

    companion object {
        private const val TAG = "BottomFilterFragment"
    }
}
