package com.ai.fly.user.homepage

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.user.R
import com.ai.fly.user.homepage.adapter.UserVideoAdapter
import com.ai.fly.user.homepage.widget.UserHomepageEmptyLayout
import com.ai.fly.video.VideoService
import com.ai.fly.view.CommonDialog
import com.bi.baseui.recyclerview.GridThreeSpanItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.MaterialComponentService
import com.dralavo.vod.manager.VodManager
import kotlinx.android.synthetic.main.user_video_list_fragment.*
import momentdata.MomentPage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.video.moment.MomentVideoConverter
import loadmore.LoadMoreView
import tv.athena.core.axis.Axis
import event.LogoutEvent
import loginevent.ProfileUpdateEvent
import momentevent.FavorMomentStatusEvent
import momentevent.MomentRemoveEvent
import event.PostVideoSuccessEvent

/**
 * Fragment showing one user's moments in a three-column grid, paged by a cursor, with the list
 * kept in step with EventBus events for login, logout, posting, removal and favoriting.
 */
class UserVideoListFragment : BizBaseFragment() {
    /**
     * Selects which list is shown (TAB_POSTS, TAB_TMP or TAB_LIKE) and so which view model loader
     * loadData calls; read once from the arguments in initView.
     */
    private var tab = 0
    /**
     * A uid of 0 stands for no user; ProfileUpdateEvent replaces it with the profile's uid and
     * LogoutEvent resets it to 0.
     */
    private var uid: Long = 0
    /**
     * Paging position: 0 asks for the first page, and -1 marks that the last page was reached;
     * onListLoaded overwrites it with each response's nextCursor.
     */
    private var cursor: Long = 0
    /**
     * Fixed in initView and never recomputed; it gates every event handler and the long-press
     * delete.
     */
    private var isSelf: Boolean = false

    private lateinit var mViewModel: UserHomepageViewModel
    private lateinit var mAdapter: UserVideoAdapter
    private lateinit var mEmptyView: UserHomepageEmptyLayout

    override fun getRootLayoutId(): Int {
        return R.layout.user_video_list_fragment
    }

    /**
     * Uses mViewModel and mAdapter, which are lateinit and only assigned in initView, so initView
     * must have run before this or the first access throws.
     */
    override fun initData() {
        mViewModel.momentPageData.observe(this, Observer {
            onListLoaded(it)
        })

        mViewModel.requestState.observe(this, Observer {
            onDeleteResult(it)
        })

        // Each moment emitted here is dropped from the grid through onMomentPosted, which calls
        // removeMoment.
        mViewModel.removedMoment.observe(this, Observer {
            onMomentPosted(it)
        })

        mAdapter.setOnLoadMoreListener({
            loadMore()
        }, mRv)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick( adapter, view, position)
        }

        // A uid of 0 still loads when the login guide applies, because loadData only rejects
        // negative uids.
        if (shouldShowLoginGuide() || uid > 0){
            loadData( uid, tab, cursor)
        }
    }

    override fun initListener() {
        super.initListener()

        mRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Preloading runs only when scrolling settles, not on every scroll frame.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    preloadVisibleVideos()
                }
            }
        })

    }

    override fun initView(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(UserHomepageViewModel::class.java)

        tab = arguments?.getInt(KEY_TAB, 0) ?: 0
        uid = arguments?.getLong(KEY_UID, 0) ?: 0
        // An absent uid argument defaults to 0, so that case is treated as the viewer's own page.
        isSelf = uid == 0L || uid == mViewModel.getUid()

        mEmptyView = UserHomepageEmptyLayout(activity)
        mEmptyView.visibility = View.GONE
        mEmptyView.setTab(tab, isSelf)
        mEmptyView.setOnBtnGoClickListener(object : UserHomepageEmptyLayout.OnBtnGoClickListener {
            override fun onClick(type: Int) {
                // Type 0 opens the video category screen and 1 the template background category;
                // any other type does nothing.
                when(type){
                    0 -> {
                        Axis.getService(MaterialHomeService::class.java)?.startCategoryActivity(activity, "VIDEO", "VIDEO")
                    }
                    1 -> {
                        Axis.getService(MaterialComponentService::class.java)?.launchTmpBgCategoryActivity(activity!!)
                    }
                }
            }
        })

        mAdapter = UserVideoAdapter("ME")
        mAdapter.setEmptyView(mEmptyView)
        mAdapter.setLoadMoreView(LoadMoreView())
        mAdapter.setOnItemLongClickListener( object : BaseQuickAdapter.OnItemLongClickListener{
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
                // Delete is offered only on the viewer's own posts and template tabs; returning
                // true consumes the long press, and false leaves it unhandled.
                if ((tab == TAB_POSTS || tab == TAB_TMP) && isSelf){
                    val momentWrap = mAdapter.getItem(position) as MomentWrap?
                    if (momentWrap != null){
                        showDeleteDialog(momentWrap)
                    }
                    return true
                }
                return false
            }
        })

        mRv.layoutManager = GridLayoutManager(activity, 3)
        mRv.adapter = mAdapter
        mRv.addItemDecoration(GridThreeSpanItemDecoration(DensityUtil.dp2px(1f)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so subscriptions last across view
        // recreation and the handlers can touch the adapter while no view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the shared VodManager that preloadVisibleVideos feeds.
        VodManager.getInstance().release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : ProfileUpdateEvent){
        Log.d("UserVideo", "login success curr uid=$uid, isSelf=$isSelf")
        // Another user's page ignores login changes.
        if(!isSelf) {
            return
        }
        cursor = 0
        // A missing profile yields uid 0; resetting cursor and requesting cursor 0 makes
        // onListLoaded replace the adapter data rather than append.
        uid = event.profile?.tBase?.lUid ?: 0
        loadData(uid, tab, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : LogoutEvent){
        Log.d("UserVideo", "logout curr uid=$uid, isSelf=$isSelf")
        if(!isSelf) {
            return
        }
        cursor = 0
        uid = 0
        // Clears the grid straight away; without the guide no reload follows, so the list stays
        // empty.
        mAdapter.setNewData(ArrayList())

        if (shouldShowLoginGuide()){
            loadData(uid, tab, cursor)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : PostVideoSuccessEvent){
        // A new upload reloads the first page on the posts and template tabs of the viewer's own
        // page.
        if (tab != TAB_LIKE && isSelf){
            Log.d("UserVideo", "PostVideoSuccess event")
            cursor = 0
            loadData( uid, tab, 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : MomentRemoveEvent){
        // Events flagged isLocal are skipped here.
        if (tab != TAB_LIKE && isSelf && !event.isLocal){
            val momentWrap = event.momentWrap
            if (momentWrap != null){
                removeMoment(momentWrap)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : FavorMomentStatusEvent){
        // On the own like tab, a favor is inserted at the top, and an unfavor removes the first
        // item whose lMomId matches; if none matches, nothing changes.
        if (tab == TAB_LIKE && isSelf){
            if (event.isFavor){
                Log.d("UserVideo", "FavorMomentStatusSuccess favor")
                mAdapter.addData(0, event.momentWrap)
            }else{
                var index = 0
                for (item in mAdapter.data){
                    if (item?.lMomId == event.momentWrap?.lMomId) {
                        Log.d("UserVideo", "FavorMomentStatusSuccess index=$index")
                        mAdapter.remove(index)
                        break
                    }
                    index++
                }
            }
        }
    }

    private fun loadData(uid :Long, tab : Int, cursor: Long){
        // Negative uids make no request; 0 is let through.
        if (uid< 0){
            return
        }
        when (tab) {
            TAB_POSTS -> {
                // A cursor of -1 closes load-more without a request, so a stale load-more after
                // the last page costs nothing; the like tab has no such check and passes the
                // cursor on as is.
                if (cursor == -1L) {
                    mAdapter.loadMoreComplete()
                    mAdapter.loadMoreEnd()
                }else{
                    mViewModel.loadMomentList(uid, cursor)
                }
            }
            TAB_TMP -> {
                if (cursor == -1L) {
                    mAdapter.loadMoreComplete()
                    mAdapter.loadMoreEnd()
                }else{
                    mViewModel.loadUserMoments(uid, cursor)
                }
            }
            TAB_LIKE -> {
                mViewModel.loadFavorMomentList(uid, cursor)
            }
        }
    }

    private fun loadMore(){
        loadData(uid, tab, cursor)
    }

    /**
     * A null rsp is taken as a failed load: on the first page an empty view appears only for a
     * network result, and on later pages load-more is marked failed. Example: cursor 0, eight
     * items from NET and nextCursor -1 gives setNewData, preload, loadMoreEnd and cursor -1. An
     * empty but non-null list adds nothing, yet still moves the cursor.
     */
    private fun onListLoaded(data : MomentPage){
        val momentList = data.rsp
        if (momentList == null){
            if (data.requestCursor == 0L){
                if (data.from == DataFrom.NET){
                    mEmptyView.visibility = View.VISIBLE
                }
            }else{
                mEmptyView.visibility = View.GONE
                mAdapter.loadMoreFail()
            }
        }else{
            if (momentList.isNotEmpty()){
                if (data.requestCursor == 0L){
                    mAdapter.setNewData(momentList)
                    if (data.from == DataFrom.NET) {
                        preloadVisibleVideos()
                    }
                }else{
                    mAdapter.addData(momentList)
                }
            }
            if (data.nextCursor == -1L) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
            cursor = data.nextCursor
        }
        // Runs last, so it overrides the visibility set in the branches above by whether items
        // exist.
        updateEmptyView()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int){
        // Throws if the position has no item.
        val momentWrap = mAdapter.getItem(position)!!
        if (activity != null) {
            // Hands over a copy of the list plus the current cursor and uid so the preview can
            // page on; the two source labels depend on the tab.
            Axis.getService(VideoService::class.java)?.startVideoPreviewActivity(requireActivity(), view, ArrayList(mAdapter.data), momentWrap.lMomId, uid, if (tab == TAB_POSTS) "source_from_me" else if(tab == TAB_TMP) "source_from_customized_effect" else "source_from_favor", if (tab == TAB_POSTS) "enter_from_me" else if(tab == TAB_TMP) "enter_from_customized_effect" else "enter_from_favor" , cursor)
        }
    }

    private fun onDeleteResult(state : UiState?){
        if (state == null){
            return
        }
        // State 0 shows success and 2 shows failure; other states stay silent.
        if (state.state == 0) {
            ToastUtil.showToast(R.string.delete_success)
        } else if (state.state == 2) {
            ToastUtil.showToast(R.string.delete_failure)
        }
    }

    private fun onMomentPosted(data : MomentWrap?){
        if (data == null){
            return
        }
        if (tab != TAB_LIKE && isSelf) {
            removeMoment(data)
        }
    }

    private fun updateEmptyView(){
        // itemCount counts the empty-view row, so it is subtracted. Example: no data gives
        // itemCount 1 and emptyViewCount 1, so count 0 and the empty view shows.
        val count = mAdapter.itemCount - mAdapter.emptyViewCount
        if (count == 0){
            mEmptyView.visibility = View.VISIBLE
        }else{
            mEmptyView.visibility = View.GONE
        }
    }

    /**
     * Linear scan by lMomId that removes only the first match; when nothing matches, the list is
     * unchanged but the empty view is still refreshed.
     */
    private fun removeMoment(momentWrap : MomentWrap){
        var index = 0
        var find = false
        for (item in mAdapter.data) {
            if (item.lMomId == momentWrap.lMomId) {
                mAdapter.remove(index)
                Log.d("UserVideo", "remove video index=$index")
                find = true
                break
            }
            index++
        }
        updateEmptyView()
        Log.d("UserVideo", "remove video find=$find")
    }

    /**
     * True only when the AB test service and its info exist, postMoment equals 1, and the user is
     * not logged in; a missing LoginService counts as not logged in.
     */
    private fun shouldShowLoginGuide() : Boolean{
        var show = false
        val abTestService = Axis.getService(ABTestService::class.java)
        val curAbInfo = abTestService?.getCurAbInfo()
        if (abTestService != null && curAbInfo != null){
            if (curAbInfo.postMoment == 1){
                val loginService = Axis.getService(LoginService::class.java)
                if (loginService?.isLogin() != true){
                    show = true
                }
            }
        }
        return show
    }

    /**
     * 预连接，预缓存，当RV滑动停止时或数据到达时调用，调用频次低
     */
    private fun preloadVisibleVideos(){
        val firstVisibleItemPosition = mRv.firstVisibleItemPosition()
        val lastVisibleItemPosition = mRv.lastVisibleItemPosition()
        val itemCount = mAdapter.data.size
        var lastPos = lastVisibleItemPosition
        if (firstVisibleItemPosition == 0 && lastVisibleItemPosition == 0){
            // 首个item很高，导致只展示一个，预加载其他几个
            lastPos = Math.min(itemCount, 5)
        }
        // At most five items from the first visible one are taken. Example: first 3, last 11 and
        // 30 items give min(30, min(11, 8)) = 8, so positions 3 to 7 are preloaded.
        val endPos = Math.min(itemCount, Math.min(lastPos, firstVisibleItemPosition + 5))
        // Position -1 means nothing is laid out; an empty or inverted range leaves nothing to
        // preload.
        if (firstVisibleItemPosition == -1 || endPos == -1 || firstVisibleItemPosition >= endPos){
            return
        }
        mAdapter.data?.subList(firstVisibleItemPosition, endPos)?.let {
            MomentVideoConverter.toVideoItems(it)?.let {
                VodManager.getInstance().isEnabled = false
                VodManager.getInstance().preload(it.toList())
            }
        }
    }

    private fun showDeleteDialog(momentWrap: MomentWrap){
        // No dialog is shown once the fragment is detached or its activity is finishing or
        // destroyed.
        if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing){
            return
        }
        val dialog = CommonDialog(activity)
        dialog.setNegativeButton(R.string.btn_cancel)
        dialog.setPositiveButton(R.string.btn_ok)
        dialog.setMessage(R.string.delete_video_dialog_msg)
        dialog.setOnClickListener { dialog, which -> onDeleteConfirmed(momentWrap, dialog, which) }
        dialog.show()
    }

    // which: 0 = cancel button, 1 = confirm button
    private fun onDeleteConfirmed(momentWrap: MomentWrap, dialog: DialogInterface, which: Int){
        when(which){
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                dialog.dismiss()
                // The dialog is closed first; the view model does the deletion and reports its
                // state through requestState, which onDeleteResult turns into a toast.
                mViewModel.removeMoment(momentWrap)
            }
        }
    }

    companion object {
        /**
         * Argument keys read in initView for tab and uid.
         */
        private const val KEY_TAB = "key_tab"
        private const val KEY_UID = "key_uid"
        /**
         * Tab ids compared against tab; TAB_LIKE is excluded from the post and removal handlers
         * and is the only tab that handles favor events.
         */
        private const val TAB_POSTS = 0
        private const val TAB_TMP = 1
        private const val TAB_LIKE = 2
    }

}
