/*
 * Shows one type of notification as a paged list. initData builds the adapter, observes the view
 * model and asks for the first page, and scrolling to the end asks for the next. Each batch goes
 * through onDataLoaded, which replaces or appends rows by sequenceId, ends or completes load-more
 * by updateTime, and keeps that time as the next cursor. Tapping a row opens a preview or shows a
 * toast, and tapping its avatar opens the sender's homepage.
 */
package com.ai.fly.user.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.notify2.NotificationBatch
import com.ai.fly.base.wup.VF.Notification
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.user.R
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.message.adapter.MessageAdapter
import com.ai.fly.video.VideoService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.dralavo.arch.repository.DataFrom
import com.dralavo.widget.MultiStatusView
import kotlinx.android.synthetic.main.message_fragment.*
import tv.athena.core.axis.Axis

class MessageFragment : BizBaseFragment(), OnItemClickListener, OnItemChildClickListener  {

    private lateinit var mMultiStatusView: MultiStatusView
    private lateinit var mAdapter: MessageAdapter
    private lateinit var mViewModel: MessageViewModel

    /**
     * Notification type, taken from the arguments in initData, with 2 when none is given.
     */
    private var type = 2
    /**
     * Cursor for the next request. It is 0 for the first page, then the updateTime of the last
     * non-null batch.
     */
    private var lastCursor = 0L

    override fun getRootLayoutId(): Int = R.layout.message_fragment

    override fun initView(v: Bundle?) {
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent so the adapter can hold it as its empty view.
        mMultiStatusView = inflater.inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        mMultiStatusView.visibility = View.VISIBLE
        mViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
    }


    override fun initData() {
        type = arguments?.getInt("ext_type") ?: 2
        mAdapter = MessageAdapter(type)
        mAdapter.emptyView = mMultiStatusView
        mRv.layoutManager = LinearLayoutManager(activity)
        mRv.adapter = mAdapter
        mAdapter.onItemClickListener = this
        // Observed with the view's lifecycle owner, so updates stop once the view is destroyed.
        mViewModel.getStateLiveData().observe(viewLifecycleOwner, Observer {
            onDataLoaded(it)
        })
        mAdapter.onItemChildClickListener = this
        mAdapter.setOnLoadMoreListener({ loadMore() }, mRv)
        mViewModel.requestFirstPage(type, lastCursor)
    }

    private fun loadMore() {
        // Sends the same request as the first page. Only lastCursor differs, so each page follows
        // the last updateTime.
        mViewModel.requestFirstPage(type, lastCursor)
    }

    private fun onDataLoaded(data: NotificationBatch) {
        val notifications = data.notifications
        if (notifications == null) {
            if (data.sequenceId == 0L) {// if first page load error, show error status view
                // A failed first page from any other source shows no error and falls through to
                // the empty check.
                if (data.dataFrom == DataFrom.NET) {
                    mMultiStatusView.visibility = View.VISIBLE
                    mMultiStatusView.status = 2
                    return
                }
            } else {// otherwise show error tips in load more item
                mMultiStatusView.visibility = View.GONE
                mAdapter.loadMoreFail()
            }
        } else {
            // An empty batch keeps the current rows but still updates the load-more state and the
            // cursor.
            if (notifications.isNotEmpty()) {
                if (data.sequenceId == 0L) {
                    mAdapter.setNewData(notifications)
                } else {
                    mAdapter.addData(notifications)
                }
            }
            // An updateTime of -1 marks the last page. It is stored as the cursor as well.
            if (data.updateTime == -1L) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
            lastCursor = data.updateTime
        }
        updateEmptyStatus()
    }

    private fun updateEmptyStatus() {
        // Counts data rows only. With no data and the empty view shown, itemCount 1 minus
        // emptyViewCount 1 gives 0.
        if (mAdapter.itemCount - mAdapter.emptyViewCount == 0) {
            mMultiStatusView.visibility = View.VISIBLE
            mMultiStatusView.status = 0
        } else {
            mMultiStatusView.visibility = View.GONE
        }
    }

    override fun onItemChildClick(adaper: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view?.id == R.id.user_icon_iv) {
            activity?.let {
                // An item that is not a Notification passes a null uid.
                UserHomepageActivity.start(it, (mAdapter.getItem(position) as? Notification)?.lUid)
            }
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val notification = mAdapter.getItem(position) as? Notification
        // Tag 0 opens the preview and tag -1 shows the deleted-video toast. Any other tag, or a
        // non-Notification item, does nothing.
        if (notification != null && notification.iTag == 0) {
            // Null when the row has no cover view. It is passed on as is.
            val coverView = view?.findViewById<View>(R.id.moment_cover_iv)
            val videoService = Axis.getService(VideoService::class.java)
            videoService?.startVideoPreviewActivity(activity!!, coverView, notification.lMomId, mViewModel.getCurrentUid(),
                "source_from_single", "enter_from_message", -1)
        } else if (notification != null && notification.iTag == -1) {
            Toast.makeText(activity, R.string.message_video_deleted_tips, Toast.LENGTH_LONG).show()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{

        /**
         * Stores the type under "ext_type", the key that initData reads.
         */
        fun newInstance(type: Int): MessageFragment {
            val fragment = MessageFragment()
            val args = Bundle()
            args.putInt("ext_type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
