/*
 * A bottom panel for effects with two modes: a 70dp horizontal strip of effect categories, and an
 * expanded 210dp bottom sheet that hosts a ProEffectListFragment for the tapped category. Category
 * results come from the activity-scoped ProEffectMainViewModel through an observer. onLoadData
 * then fills the adapter, shows a retryable empty view, or shows a toast. showEffectCate,
 * showEffectFragment and showEmptyView each set the visibility of the same group of views, so
 * whichever ran last decides the layout. The host is told of confirmation and of the panel
 * appearing or disappearing through ProEffectCateListener, which setListener registers.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.proeditor.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo

/**
 * 视频编辑器特效分类面板
 */
class ProEffectMainFragment : ProBaseFragment(), View.OnClickListener {

    companion object {
        private const val TAG = "ProEffectCateFragment"
    }

    /**
     * Root view kept from onCreateView; every view lookup goes through it, and each lookup does
     * nothing while it is null.
     */
    private var rooView: View? = null
    /**
     * Taken from the layout params of bottomSheetLl in initView. It stays null if that view has no
     * BottomSheetBehavior, and then showExpandedState has no effect.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private val adapter: ProEffectCategoryAdapter by lazy { ProEffectCategoryAdapter() }
    /**
     * The list fragment last put into contentFl. The reference is kept after the fragment is
     * removed, so doConfirmAction checks hasAdded before it confirms.
     */
    private var contentFragment: ProEffectListFragment? = null
    private var proEffectCateListener: ProEffectCateListener? = null

    interface ProEffectCateListener {
        fun confirmEdit()
        fun catePanelDidAppear()
        fun catePanelDidDisAppear()
    }

    /**
     * Both view models are scoped to the activity, so their data is shared with the other
     * fragments of the same activity.
     */
    private val proEffectCateViewModel: ProEffectMainViewModel by activityViewModels()

    private val proVideoEditViewModel: ProVideoEditViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the ServiceLocator inflater, not the one passed in. attachToRoot is false
        // because the fragment manager attaches the view itself.
        return ServiceLocator.getInstance().getLayoutInflater(this).inflate(
            R.layout.material_pro_fragment_effect_cate,
            container,
            false
        ).also {
            rooView = it
        }
    }

    private fun initView() {
        rooView?.run {
            this.findViewById<CoordinatorLayout>(R.id.bottomSheetCl)?.visibility = View.GONE
            this.findViewById<ConstraintLayout>(R.id.bottomBar)?.visibility = View.GONE
            this.findViewById<RecyclerView>(R.id.effectCateRv)?.visibility =
                View.VISIBLE
            val lp =
                this.findViewById<LinearLayout>(R.id.bottomSheetLl).layoutParams as CoordinatorLayout.LayoutParams
            // lp.behavior is a star-projected type, so the unchecked cast is needed to get the
            // typed behavior; any other behavior type leaves the field null.
            bottomSheetBehavior = when (val behavior = lp.behavior) {
                is BottomSheetBehavior<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    behavior as BottomSheetBehavior<LinearLayout>
                }
                else -> {
                    null
                }
            }
            // 面板不允许被隐藏
            bottomSheetBehavior?.isHideable = false
            // 折叠时露出 80dp
            bottomSheetBehavior?.setPeekHeight(DensityUtil.dip2px(80f), true)
            // Horizontal strip, so categories scroll sideways inside the 70dp collapsed panel.
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            this.findViewById<RecyclerView>(R.id.effectCateRv)?.let {
                it.layoutManager = layoutManager
                it.adapter = adapter
            }
            showEffectCate()
        }
    }

    private fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { item ->
                showEffectFragment(item)
                //特效面板出现
                proEffectCateListener?.catePanelDidAppear()
            }
        }
        // Each emission of effectCategoryRsp, including a null one, goes to onLoadData.
        proEffectCateViewModel.effectCategoryRsp.observeBy {
            onLoadData(it)
        }
        // Only an explicit true saves temporary items; false or null does nothing.
        proVideoEditViewModel.openEditSession().observeBy { success ->
            if (success == true) {
                saveSameTmpCateData()
            }
        }
        rooView?.run {
            findViewById<ImageView>(R.id.closeIv)?.setOnClickListener(this@ProEffectMainFragment)
            findViewById<ImageView>(R.id.confirmIv)?.setOnClickListener(
                this@ProEffectMainFragment
            )
            findViewById<TextView>(R.id.emptyView)?.setOnClickListener(
                this@ProEffectMainFragment
            )
        }
    }

    private fun initData() {
        // The result arrives through the observer that initListener registers, which is why
        // onActivityCreated calls initData last.
        proEffectCateViewModel.loadEffectCategory()
    }

    fun setListener(normalSelectListener: ProEffectCateListener) {
        this.proEffectCateListener = normalSelectListener
    }

    /**
     * Cases: a null result shows the network error. A cached result only fills the adapter, and
     * only when it is non-empty. A network failure shows the empty view if no categories exist
     * yet, otherwise a toast, and logs either way. A success with no data shows the empty view.
     * Example: 5 cached categories followed by a network code 500 gives a toast, and the 5
     * categories stay.
     */
    private fun onLoadData(data: FetchResult<List<EffectCategory>>?) {
        if (data == null) {
            showEmptyView(RuntimeInfo.sAppContext.getString(R.string.network_error))
            return
        }
        if (!data.isFromNet) {
            if (!data.data.isNullOrEmpty()) {
                adapter.setNewData(data.data)
            }
            return
        }

        if (data.code != 0) {
            if (adapter.data.isEmpty()) {
                showEmptyView(getStringRes(R.string.network_error))
            } else {
                // 已有分类数据时只提示加载失败
                ServiceLocator.getInstance().getToastService().showToast(
                    getStringRes(
                        R.string.video_editor_load_failed_with_code, data.code
                    )
                )
            }
            LogFacade.errorFormat(
                TAG, "fetchEffectCategory() failed, %s(%d)", data.message, data.code
            )
        } else if (data.data.isNullOrEmpty()) {
            // Here code is 0, so the message shows code 0 even though nothing failed at the
            // network level.
            showEmptyView(
                getStringRes(
                    R.string.video_editor_load_failed_with_code,
                    data.code
                )
            )
        } else {
            adapter.setNewData(data.data)
            showEffectCate()
        }
    }

    // 按特效类型保存临时特效（actionType 为 1）的 item
    private fun saveSameTmpCateData() {
        //临时Item
        val allEffectContext = proVideoEditViewModel.getAllEffectContext() ?: return
        // Keeps contexts that have a wrapper and an item with actionType 1. That also makes sure
        // config.item is non-null for the !! below.
        val tmpItems = allEffectContext.filter {
            (it.wrapper != null
                    && it.config?.item?.actionType == 1)
        }

        // associateBy keeps the last item for each effType. Two temporary items with effType 3
        // leave only the later wrapper in the map.
        val tmpCateMap = tmpItems.associateBy(
            keySelector = { it.config.item!!.effType },
            valueTransform = {
                it.wrapper
            }
        )
        // One save call per effect type, keyed by effType.
        tmpCateMap.forEach {
            proEffectCateViewModel.saveSingleActionEffectItem(
                it.key,
                it.value,
            )
        }
    }

    private fun showEffectCate() {
        rooView?.run {
            this.findViewById<View>(R.id.bottomBgView)?.visibility = View.GONE
            this.findViewById<CoordinatorLayout>(R.id.bottomSheetCl)?.visibility = View.GONE
            this.findViewById<ConstraintLayout>(R.id.bottomBar)?.visibility = View.GONE
            this.findViewById<RecyclerView>(R.id.effectCateRv)?.visibility =
                View.VISIBLE
            this.findViewById<TextView>(R.id.emptyView)?.visibility =
                View.GONE
            // Inside this block, layoutParams belong to rooView itself. Setting them again makes
            // the root 70dp tall, which is less than the 80dp peek height set in initView.
            rooView?.run {
                layoutParams?.let { lp ->
                    lp.width = DensityUtil.screenWidth()
                    lp.height = DensityUtil.dip2px(70f)
                    rooView?.layoutParams = lp
                }
            }
            showExpandedState(BottomSheetBehavior.STATE_COLLAPSED)

            // Removes the list fragment on return to categories. commitAllowingStateLoss avoids an
            // exception if state has already been saved.
            contentFragment?.run {
                this@ProEffectMainFragment.childFragmentManager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun showEffectFragment(cate: EffectCategory) {
        rooView?.run {
            this.findViewById<View>(R.id.bottomBgView)?.visibility = View.VISIBLE
            this.findViewById<CoordinatorLayout>(R.id.bottomSheetCl)?.visibility = View.VISIBLE
            this.findViewById<ConstraintLayout>(R.id.bottomBar)?.visibility = View.VISIBLE
            this.findViewById<RecyclerView>(R.id.effectCateRv)?.visibility =
                View.GONE
            this.findViewById<TextView>(R.id.emptyView)?.visibility = View.GONE
            this.findViewById<TextView>(R.id.cateNameTv)?.text = cate.name
            rooView?.run {
                layoutParams?.let { lp ->
                    lp.width = DensityUtil.screenWidth()
                    // Expanded mode makes the root 210dp tall, of which bottomBgView takes 148dp
                    // below.
                    lp.height = DensityUtil.dip2px(210f)
                    rooView?.layoutParams = lp
                }
            }
            rooView?.findViewById<View>(R.id.bottomBgView)?.run {
                layoutParams?.let { lp ->
                    lp.height = DensityUtil.dip2px(148f)
                    this.layoutParams = lp
                }
            }
            showExpandedState(BottomSheetBehavior.STATE_EXPANDED)
        }
        // A new list fragment is created on every category tap, and replace drops whatever was in
        // contentFl before.
        contentFragment = ProEffectListFragment.newInstance(cate)

        childFragmentManager.beginTransaction()
            .replace(
                R.id.contentFl,
                contentFragment!!,
            )
            .commitAllowingStateLoss()
    }

    /**
     * Hides every panel view and shows only the message. Tapping it calls loadEffectCategory again
     * from onClick.
     */
    private fun showEmptyView(emptyMsg: String) {
        rooView?.run {
            this.findViewById<ConstraintLayout>(R.id.bottomBar)?.visibility = View.GONE
            this.findViewById<View>(R.id.bottomBgView)?.visibility = View.GONE
            this.findViewById<CoordinatorLayout>(R.id.bottomSheetCl)?.visibility = View.GONE
            this.findViewById<RecyclerView>(R.id.effectCateRv)?.visibility = View.GONE
            this.findViewById<TextView>(R.id.emptyView)?.run {
                text = emptyMsg
                visibility = View.VISIBLE
            }
            contentFragment?.run {
                this@ProEffectMainFragment.childFragmentManager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Sets the state only when it differs, so a repeated call does not restart a sheet transition.
     */
    private fun showExpandedState(state: Int) {
        if ((bottomSheetBehavior?.state != state)) {
            bottomSheetBehavior?.state = state
        }
    }

    /**
     * confirmEdit fires only while the list fragment is still added. The return to categories and
     * the disappear callback happen in every case.
     */
    private fun doConfirmAction() {
        contentFragment?.run {
            if (this.hasAdded()) {
                proEffectCateListener?.confirmEdit()
            }
        }
        showEffectCate()
        //特效面板消失
        proEffectCateListener?.catePanelDidDisAppear()
    }

    /**
     * Views and the behavior must exist before listeners are attached, and listeners must exist
     * before loading, so this order matters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Back press takes the confirm path, so current effects are kept rather than cleared.
     */
    fun onBackPressed() {
        doConfirmAction()
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by equality with views looked up fresh on each click; if
        // rooView is null, no branch matches.
        when (v) {
            rooView?.findViewById<ImageView>(R.id.confirmIv) -> {
                doConfirmAction()
            }
            rooView?.findViewById<TextView>(R.id.emptyView) -> {
                proEffectCateViewModel.loadEffectCategory()
            }
            rooView?.findViewById<ImageView>(R.id.closeIv) -> {
                // Returns to categories only from inside the clearEffects callback. With no list
                // fragment, the close tap does nothing.
                contentFragment?.clearEffects {
                    showEffectCate()
                    //特效面板消失
                    proEffectCateListener?.catePanelDidDisAppear()
                }
            }
            else -> {}
        }
    }
}
