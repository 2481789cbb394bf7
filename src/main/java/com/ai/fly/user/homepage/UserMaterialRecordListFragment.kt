/*
 * A fragment that shows a user's material records in a three-column grid with endless paging.
 * initView must run before initData because both lateinit fields are set there. A load request
 * goes to UserHomepageViewModel.loadMaterialRecordList. The observer in initData receives each
 * response, replaces or appends the list depending on nextId, and stores the server's lNextId for
 * the next page. An lNextId of -1 ends paging. Tapping a record opens MaterialEditService with the
 * record's sMatId.
 */
package com.ai.fly.user.homepage

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.user.R
import com.ai.fly.user.homepage.adapter.UserMaterialRecordAdapter
import com.obdelia.luluchatchannel.widget.ChannelBaseRecyclerView as BaseRecyclerView
import com.bi.baseui.recyclerview.GridThreeSpanItemDecoration
import com.dralavo.commonutil.util.DensityUtil
import app.userhome.UserHomeLoadMoreView
import tv.athena.core.axis.Axis

class UserMaterialRecordListFragment: BizBaseFragment() {

    var uid = 0L
    /**
     * Paging cursor: 0 means no page is loaded yet, and -1 means the server reported no more
     * pages.
     */
    var nextId = 0L

    private lateinit var mAdapter: UserMaterialRecordAdapter

    private lateinit var mViewModel: UserHomepageViewModel

    companion object {
        private const val KEY_UID = "key_uid"

        fun newInstance(uid: Long): UserMaterialRecordListFragment {
            val fragment = UserMaterialRecordListFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_UID, uid)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun loadMaterialRecords(uid:Long, page: Long) {
        if (uid < 0) {
            return
        }

        // A cursor of -1 stops the load-more spinner and marks the end without sending a request.
        if (page == -1L) {
            mAdapter.loadMoreComplete()
            mAdapter.loadMoreEnd()
            return
        }
        mViewModel.loadMaterialRecordList(page)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.user_material_record_list_fragment
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initData() {
        val data = mViewModel.materialRecordList

        data.observe(viewLifecycleOwner) {
            if (it == null || it.vRec.isNullOrEmpty()) {
                return@observe
            }

            // A zero cursor means this is the first page, so the list is replaced instead of
            // extended.
            if (nextId==0L) {
                mAdapter.setNewData(it.vRec)
            } else{
                mAdapter.addData(it.vRec)
            }

            // The cursor is updated before the end check so the next load-more sends this value.
            nextId = it.lNextId

            if (it.lNextId == -1L) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
        }

        requireView().findViewById<BaseRecyclerView>(R.id.mRv).apply {
            // The load-more callback reads nextId when it fires, so it always uses the latest
            // cursor.
            mAdapter.setOnLoadMoreListener({ loadMaterialRecords(uid, nextId)}, this)
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)!!
            item as MaterRecordWrap
            var service = Axis.getService(MaterialEditService::class.java)
            service?.start(activity, item.sMatId)
        }

        // The first page is requested only for a positive uid; uid defaults to 0 when there are no
        // arguments.
        if (uid>0) {
            loadMaterialRecords(uid, nextId)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The ViewModel is scoped to this fragment, so each instance has its own
        // materialRecordList.
        mViewModel =  ViewModelProviders.of(this).get(UserHomepageViewModel::class.java)

        uid = arguments?.getLong(KEY_UID, 0L) ?: 0L

        mAdapter = UserMaterialRecordAdapter()
        mAdapter.setLoadMoreView(UserHomeLoadMoreView())

        requireView().findViewById<BaseRecyclerView>(R.id.mRv).apply {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = mAdapter
            val itemDecoration = GridThreeSpanItemDecoration(DensityUtil.dpToPx(1f))
            addItemDecoration(itemDecoration)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
