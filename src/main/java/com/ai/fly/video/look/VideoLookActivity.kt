/*
 * Shows a list of video moments in a full-screen vertical ViewPager2 and lets a horizontal swipe
 * close the screen. open stores a copy of the list in MomentCacheUtil under a random key and
 * passes only that key and the start position through the Intent. initView reads the list back by
 * that key and builds the player helper and pager adapter, and onSaveInstanceState writes the key
 * back so a recreated activity finds the same list. dispatchTouchEvent checks each touch for a
 * horizontal swipe before the pager sees it. finish releases the cached list.
 */
package com.ai.fly.video.look

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import callback.CallbackHolder
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.utils.MomentCacheUtil
import com.ai.fly.video.R
import com.ai.fly.video.VideoCallback
import com.bi.basesdk.util.ScreenUtil
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ClickUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.vod.performer.PerformerHelper
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.transvod.player.PlayerOptions
import kotlinx.android.synthetic.main.video_look_activity.*
import vodplayer.PlayerOptionsBuilder
import java.io.File
import java.util.UUID
import kotlin.math.abs

class VideoLookActivity : BizBaseActivity(), View.OnClickListener, VideoCallback {

    /**
     * Comes from MomentCacheUtil in initView, or is an empty list when nothing is cached under the
     * key.
     */
    lateinit var mMomentListData: ArrayList<MomentWrap>
    /**
     * Key of the cached list; it is set in initView and used again for saving, deletions and
     * finish.
     */
    lateinit var mSharedMemoryId: String
    private var performer: PerformerHelper? = null
    lateinit var mPagerAdapter: VideoLookPagerAdapter

    /**
     * Lazy, so the ViewModel is first fetched when initListener or initView uses it.
     */
    val viewModel: VideoLookViewModel by lazy {
        ViewModelProvider(this).get(VideoLookViewModel::class.java)
    }

    private var enterSource: String = "enter_from_status"
    /**
     * Starts at -1 so handleTouch ignores touches until initView reads the start position.
     */
    private var curPos : Int = -1

    companion object {
        private const val SHARE_MEMORY_ID_KEY = "key_moment_list_share_id"
        private const val EXTRA_CUR_POS = "key_cur_pos"

        @JvmStatic
        fun open(
            context: Context,
            trans: View?,
            dataList: List<MomentWrap>,
            startWithMomId: Long,
            enterFromSrc: String
        ) {
            val intent = Intent(context, VideoLookActivity::class.java)
            // A fresh random key per launch, so two open screens never share one cached list.
            val memoryId = UUID.randomUUID().toString()
            // 复制一份列表
            val cloneList = dataList.map { it }
            // indexOfFirst gives -1 when no moment has this id, and the put below turns that into
            // page 0.
            var initPos = cloneList.indexOfFirst { it.lMomId == startWithMomId }
            MomentCacheUtil.register(memoryId, cloneList)
            intent.putExtra(SHARE_MEMORY_ID_KEY, memoryId)
            intent.putExtra("key_cur_pos", if (initPos < 0) 0 else initPos)
            intent.putExtra("key_enter_source", enterFromSrc)
            // The scale-up animation starts from the view's bounds, so it is used only when the
            // view has been laid out with a non-zero size.
            if (trans != null && trans.width > 0 && trans.height > 0) {
                val transActivityOption = ActivityOptionsCompat.makeScaleUpAnimation(
                    trans,
                    1,
                    0,
                    trans.width,
                    trans.height
                )
                ContextCompat.startActivity(context, intent, transActivityOption.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun openWithoutView(
            context: Context,
            dataList: List<MomentWrap>,
            startWithMomId: Long,
            enterFromSrc: String
        ) {
            open(context, null, dataList, startWithMomId, enterFromSrc)
        }

        /**
         * State 0 shows the success toast and state 2 the failure toast. Null and every other
         * state show nothing.
         */
        private fun onDeleteResult(uiState: UiState?) {
            uiState ?: return
            when (uiState.state) {
                0 -> {
                    ToastUtil.show(R.string.delete_success)
                }
                2 -> {
                    ToastUtil.show(R.string.delete_failure)
                }
                else -> {}
            }
        }

        /**
         * Takes the activity as a parameter because it lives in the companion and needs the
         * adapter and the key.
         */
        @JvmStatic
        private fun onMomentRemoved(context: VideoLookActivity, momentEntity: MomentWrap?) {
            momentEntity ?: return
            context.mPagerAdapter.removeMoment(momentEntity)
            // 删除后同步更新缓存
            MomentCacheUtil.register(context.mSharedMemoryId, context.mPagerAdapter.momentListData)
            // Once the last moment is deleted the screen closes, and finish also drops the cached
            // list.
            if (context.mPagerAdapter.momentListData.size <= 0){
                context.finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.video_look_activity
    }

    /**
     * Uses mPagerAdapter and mMomentListData, which are lateinit, so initView must have run first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mPagerAdapter.momentListData = mMomentListData
        // Clamps the saved position to the list, e.g. position 5 with 3 items gives 2. With an
        // empty list, coerceAtMost(-1) gives -1 and coerceAtLeast then gives 0.
        curPos = curPos.coerceAtMost(mMomentListData.size-1).coerceAtLeast(0)
        viewpager2.setCurrentItem(curPos,false)
    }

    override fun initListener() {
        btnCloseIv.setOnClickListener(this)
        viewModel.deleteState.observe(this, Observer { onDeleteResult(it) })
        viewModel.deletedMoment.observe(this,Observer{onMomentRemoved(this,it)})
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps curPos in step with the shown page so a recreated activity reopens on it.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentPos(position)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Copies the saved key and position into the Intent, so the reads below work the same for
        // a fresh start and a recreation. -1 marks a position that was never saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(SHARE_MEMORY_ID_KEY) != null)
                intent.putExtra(SHARE_MEMORY_ID_KEY, savedInstanceState.getString(SHARE_MEMORY_ID_KEY))
            if (savedInstanceState.getInt(EXTRA_CUR_POS, -1) != -1)
                intent.putExtra(EXTRA_CUR_POS, savedInstanceState.getInt(EXTRA_CUR_POS))
        }
        mSharedMemoryId = intent.getStringExtra(SHARE_MEMORY_ID_KEY) ?: UUID.randomUUID().toString()
        // Falls back to an empty list when the cache no longer holds data for this key.
        mMomentListData = MomentCacheUtil.getData<MomentWrap>(mSharedMemoryId) as ArrayList<MomentWrap>? ?: ArrayList()
        enterSource = intent.getStringExtra("key_enter_source") ?: "enter_from_status"
        curPos = intent.getIntExtra("key_cur_pos", 0)
        viewModel.setEntryPoint(enterSource)
        performer = PerformerHelper(this, createPlayerOptions())
        performer?.prepare()
        val viewPool = RecyclerView.RecycledViewPool()
        // Keeps at most two recycled views of view type 0, one cached item view and one offscreen
        // page, which limits how many pages stay built at once.
        viewPool.setMaxRecycledViews(0,2)
        // ViewPager2 keeps its pages in an internal RecyclerView, which is its first child.
        val recyclerView = viewpager2.getChildAt(0) as RecyclerView
        recyclerView.setRecycledViewPool(viewPool)
        recyclerView.setItemViewCacheSize(1)
        viewpager2.setOffscreenPageLimit(1)
        mPagerAdapter = VideoLookPagerAdapter(this)
        mPagerAdapter.enterFrom = enterSource
        viewpager2.adapter = mPagerAdapter
    }

    override fun onClick(v: View?) {
        // A tap that ClickUtil counts as too fast after the last one is dropped.
        if (v != null && ClickUtil.isFastClick(v)) return
        val id = v?.id
        val funcId = R.id.btnCloseIv
        if (id != null) {
            when (id) {
                funcId -> { finish() }
            }
        }
    }

    private fun handleTouch(ev: MotionEvent): Boolean {
        // Before initView sets a position, every touch goes straight to the normal dispatch.
        if (curPos < 0) return false

        // A zero start coordinate means no gesture is in progress, so the first event seen becomes
        // the start point.
        if (downRawX == 0f) {
            downRawX = ev.rawX
            downRawY = ev.rawY
        }
        velocityTracker.addMovement(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                swiping = false
                swipeDone = false
                moved = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (swipeDone) {
                    // After a swipe has been handled, the lift is passed on as a cancel, so the
                    // views below do not treat the gesture as a tap. swiping is reset below, so
                    // this event reaches super.
                    ev.action = MotionEvent.ACTION_CANCEL
                }
                downRawX = 0f
                downRawY = 0f
                swiping = false
                swipeDone = false
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Velocities are computed in pixels per second.
                velocityTracker.computeCurrentVelocity(1000)
                val scaleTouchSlop = DimensUtils.dip2pixel(this, 20f)
                val dx = abs(ev.rawX - downRawX)
                val dy = abs(ev.rawY - downRawY)
                // A swipe needs a start inside the screen, a horizontal speed above 100 px/s and a
                // move beyond 20dp on either axis.
                if (!isOutsideEdge(downRawX) && abs(velocityTracker.xVelocity) > 100f) {
                    if (dx > scaleTouchSlop || dy > scaleTouchSlop) {
                        if (!moved && !swiping) {
                            // The gesture counts as a swipe only when it is mostly horizontal. For
                            // example, dx 100 and dy 50 give 0.5, which is below 0.8 and passes.
                            if (abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.8 && dy / dx < 0.8) {
                                swiping = true
                            }
                        }
                        moved = true
                    }
                }
                if (swiping && !swipeDone) {
                    handleFling(ev)
                }
            }
        }
        // Returning true makes dispatchTouchEvent consume the event, so the pager does not scroll
        // during a swipe.
        return swiping
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (handleTouch(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    private var swiping: Boolean = false
    private var swipeDone: Boolean = false
    private var moved: Boolean = false
    private var downRawX = 0f
    private var downRawY = 0f
    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()

    private val edgeStart = 0
    /**
     * Right edge for a start point, taken from the screen width when the instance is built.
     */
    private val edgeEnd = ScreenUtil.getScreenWidth(this) - edgeStart

    private fun isOutsideEdge(downRawX: Float): Boolean {
        return downRawX < edgeStart || downRawX > edgeEnd
    }

    // 横向滑动：向左只标记已处理，向右则关闭页面
    private fun handleFling(ev: MotionEvent) {
        // && binds tighter than ||, so each branch fires on a fast, mostly horizontal fling in its
        // direction or on a move longer than a sixth of the screen width. On a 1080px screen,
        // dragging 200px right passes 180px and closes the screen.
        velocityTracker.computeCurrentVelocity(1000)
        if (velocityTracker.xVelocity < -1000   //x轴负方向移动速度大于1000 向左滑屏
            && ev.rawX - downRawX <= 0 //向左移动
            && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6
            || downRawX - ev.rawX > ScreenUtil.getInstance().getWidthPixels() / 6
        ) {
            swipeDone = true
        } else if (velocityTracker.xVelocity > 1000  // x轴正方向移动速度大于1000 向右滑屏，退出页面
            && ev.rawX - downRawX >= 0  // 向右移动
            && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6
            || downRawX > 0 && ev.rawX - downRawX > ScreenUtil.getInstance().getWidthPixels() / 6
        ) {
            swipeDone = true
            this.finish()
            overridePendingTransition(R.anim.activity_anim_null,R.anim.slide_exit_from_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // shareReceiver is set when the instance is built, so it exists here even though it is
        // declared below.
        registerReceiver(shareReceiver, StayInTTReceiver.createIntentFilter())
    }

    private val shareReceiver = StayInTTReceiver()

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player helper built in initView, and the receiver from onCreate is
        // unregistered.
        performer?.release()
        unregisterReceiver(shareReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Reads the current visibility bits first, so setFullScreen adds its flag without clearing
        // bits set elsewhere.
        mUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        setFullScreen();
    }

    private var mUiVisibility = 0
    private fun setFullScreen() {
        val decorView: View = getWindow().getDecorView()
        if (Build.VERSION.SDK_INT >= 23) {
            decorView.setSystemUiVisibility(mUiVisibility or 4)
        } else {
            getWindow().setFlags(1024, 1024)
        }
    }

    /**
     * Returns the helper built in initView, or null before initView has run.
     */
    override fun getPerformer(): PerformerHelper? {
        return performer
    }

    override fun bindMoment(moment: MomentWrap?, vararg currCallback: CallbackHolder) {
    }

    /**
     * Makes sure a ".vflyVideo" cache directory exists, creating it under the context cache dir if
     * needed. It returns null only when that creation fails, and otherwise returns the builder's
     * default options.
     */
    private fun createPlayerOptions(): PlayerOptions? {
        val cache = AppCacheFileUtil.getCacheDir(".vflyVideo")
        if (cache == null || !cache.exists()) {
            val dir = RuntimeContext.getContext()?.cacheDir?.absolutePath
            if (dir != null) {
                val cacheDir =
                    RuntimeContext.getContext()?.cacheDir?.absolutePath + File.separator + ".vflyVideo"
                val cacheFile = File(cacheDir)
                if (!cacheFile.exists()) {
                    if (!cacheFile.mkdirs()) {
                        return null
                    }
                }
            }
        }
        return PlayerOptionsBuilder()
            .build()
    }

    /**
     * Every path that closes the screen runs through here, including the close button, the right
     * swipe and deleting the last moment, so the cached list is always dropped.
     */
    override fun finish() {
        super.finish()
        clearShareCache()
    }

    private fun clearShareCache(){
        MomentCacheUtil.unRegister(mSharedMemoryId)
    }

    override fun requestActivityFeature(): Int {
        return 64
    }

    /**
     * Called from the page-change callback with the newly selected page.
     */
    fun setCurrentPos(position : Int){
        curPos = position
    }

    /**
     * Registers the adapter's current list again under the same key, so deletions made on this
     * screen survive recreation, and saves the current page with it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SHARE_MEMORY_ID_KEY,mSharedMemoryId)
        MomentCacheUtil.register(mSharedMemoryId, mPagerAdapter.momentListData)
        outState.putInt(EXTRA_CUR_POS,curPos)
        super.onSaveInstanceState(outState)
    }
}
