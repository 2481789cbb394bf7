/*
 * Shows the bottom beauty panel for recording: a horizontal list of filters from FilterManager,
 * seek bars and a close button, bound to a view model scoped to the host activity. onCreateView
 * inflates the binding, and then onViewCreated runs the setup steps in order. showFragment and
 * hideFragment add, show or hide the panel with slide animations, and hiding posts a message that
 * record dialogs are no longer shown. While created, the fragment is subscribed to Sly messages
 * and appends filters announced by FilterItemAddEvent.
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
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.filter.FilterManager
import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent
import com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter.BeautyFilterItemDecoration
import com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter.BeautyFilterRecyclerViewAdapter
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel
import com.bi.minivideo.main.databinding.LayoutFragmentBottomBeautyMainBinding
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs
import app.log2.LogFacade
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

class BottomBeautyMainFragment : Fragment() {

    /**
     * Stays null when no activity is attached at setup; the adapter is then built with null.
     */
    var viewModel: BottomBeautyMainViewModel? = null
    var binding: LayoutFragmentBottomBeautyMainBinding? = null
    lateinit var adapter: BeautyFilterRecyclerViewAdapter
    lateinit var layoutManager: LinearLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must run before initViews, since the adapter takes viewModel at
        // construction; binding already exists from onCreateView.
        initViewModel()
        initData()
        initViews()
        bindViewModel()
        initEffects()
        initGuides()
        initObservers()
    }

    fun initEffects() {

    }

    fun initGuides() {

    }

    fun initData() {

    }


    fun adjustSeekBarMargins() {
        // Only API 22 and below are adjusted: the filter bar gets a 12dp bottom margin and every
        // bar wraps its height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) return
        applyBottomMargin(binding?.filterSeekBar, dpToPx(12f))
        applyBottomMargin(binding?.beautySeekBar, 0)
        applyBottomMargin(binding?.thinFaceSeekBar, 0)
        applyBottomMargin(binding?.bigEyeSeekBar, 0)
    }

    /**
     * A null bar, or one without margin params, is skipped; a margin of 0 or less keeps the
     * existing one.
     */
    fun applyBottomMargin(seekBar: SeekBar?, bottomMargin: Int) {
        seekBar ?: return
        val params = seekBar.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (bottomMargin > 0) {
            params.bottomMargin = bottomMargin
        }
        seekBar.layoutParams = params
    }

    fun initViews() {
        adapter = BeautyFilterRecyclerViewAdapter(viewModel)
        val list = FilterManager.instance().filterItemsCopy
        adapter.setList(list)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.filterRecyclerView?.setAdapter(adapter)
        binding?.filterRecyclerView?.setLayoutManager(layoutManager)
        binding?.filterRecyclerView?.addItemDecoration(BeautyFilterItemDecoration(dpToPx(20f), dpToPx(10f), dpToPx(10f)))
        binding?.filterRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
        binding?.closeView?.setOnClickListener { v ->
            onCloseClick(v)
        }
        adjustSeekBarMargins()
    }

    /**
     * Rounds down through toInt: at density 2.625, 12dp is 31.5 and gives 31 px.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                RuntimeInfo.appContext.resources.displayMetrics
        ).toInt()
    }

    fun initObservers() {

    }

    /**
     * 初始化viewModel实例
     */
    fun initViewModel() {
        if (activity != null) {
            // Scoped to the activity, so fragments of the same activity get the same instance.
            viewModel = ViewModelProviders.of(activity!!).get(BottomBeautyMainViewModel::class.java)
        }
    }

    fun bindViewModel() {
        binding?.setLifecycleOwner(this)
        // Without an activity, a fresh unscoped view model is bound so the layout still has one,
        // though the field stays null.
        binding?.setViewModel(viewModel ?: BottomBeautyMainViewModel())
    }

    fun onCloseClick(v: View) {
        if (activity?.supportFragmentManager != null) {
            hideFragment(activity!!.supportFragmentManager)
        }
    }

    /**
     * Pairs with Sly.subscribe in onCreate, so messages reach this fragment from creation to
     * destruction, even while it is hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    @MessageBinding
    fun onFilterItemAdd(event: FilterItemAddEvent) {
        LogFacade.info(TAG, "onFilterItemAdd");
        var endPoint: Int? = null
        if (isAdded) {
            // A null binding compares as not idle, and an event that arrives mid-scroll is
            // dropped, not queued.
            val firstItem = (binding?.filterRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) //只允许在recyclerview滚动停止后 添加
            if (firstItem) {
                LogFacade.info(TAG, "onFilterItemAdd success");
                // The old size is the new item's position: with 5 items, the new one is inserted
                // at 5.
                endPoint = adapter.listSize
                adapter.addItem(event.filterItem)
                // A failure to notify the list is only logged, and the item stays added in the
                // adapter.
                try {
                    if (endPoint != null) {
                        adapter.notifyItemInserted(endPoint)
                    }
                } catch (e: Throwable) {
                    LogFacade.debugDefault(TAG, "cause=" + e.cause + ", message=" + e.message)
                }
            }
        }
    }

    /**
     * 隐藏展示的fragment
     */
    fun hideFragment(manager: FragmentManager): Boolean {
        // Returns true only when it actually hid the panel; the commit may run later and tolerates
        // state loss.
        if (isAdded && !isHidden) {
            LogFacade.info(TAG, "hide")
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .hide(this)
                    .commitAllowingStateLoss()

            Sly.postMessage(RecordDialogsShow_EventArgs(false))
            return true
        }
        return false
    }

    fun showFragment(manager: FragmentManager, @IdRes id: Int): Boolean {
        // Commits at once, so isAdded and isHidden reflect the change on return; false means the
        // panel was already showing, and no message is posted on show.
        if (!isAdded) {
            LogFacade.info(TAG, "add")
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .add(id, this, TAG)
                    .commitNowAllowingStateLoss()
            return true
        } else if (isHidden) {
            LogFacade.info(TAG, "show")
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                    .show(this)
                    .commitNowAllowingStateLoss()
            return true
        }
        return false
    }

    companion object {
        private val TAG = "BottomBeautyMainFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container, savedInstanceState)
        return binding?.root
    }

    /**
     * inflate view
     */
    fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // attachToParent is false because the fragment manager attaches the returned root.
        binding = LayoutFragmentBottomBeautyMainBinding.inflate(inflater, container, false)
    }

}
