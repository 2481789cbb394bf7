/*
 * Hosts an image editor that swaps a segment page and an editor page inside one container, driven
 * by a bottom tab layout of four tabs: tab 0 shows SegmentFragment, and tabs 1 to 3 show
 * DavinciEditorFragment with its background, sticker or text panel. onCreate sets the theme, then,
 * in a main-thread coroutine, clears the temp cache on a fresh start and runs setupContent, which
 * initialises the loader, layout, fragments and listener in a fixed order. currentTab tracks which
 * page is showing, and lastEditTab remembers the editor tab to return to. Editor callbacks route
 * segment add, delete, select and export events back here.
 */
package com.dralavo.davinci

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.DavinciEditorFragment
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.dralavo.davinci.util.AnalyticsDelegate
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.davinci.util.DeBitmapLoader
import kotlinx.android.synthetic.main.de_activity_davinci_editor.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 豆绘编辑器的主页 Activity
 * DavinciEditorActivity 的功能如下：
 * 1. 处理切换逻辑，进行分层的时候，不能同时去编辑；
 * 2. 退出功能等等
 */
class DavinciEditorActivity : AppCompatActivity(), DavinciEditorFragment.EditorCallback {

    /**
     * Supplies only a title; both icon getters return 0, so tabs carry no icons.
     */
    class TabItem(private val title: String) : CustomTabEntity {
        override fun getTabTitle(): String = title

        override fun getTabSelectedIcon(): Int = 0

        override fun getTabUnselectedIcon(): Int = 0
    }

    private lateinit var editFragment: DavinciEditorFragment
    private lateinit var segmentFragment: SegmentFragment

    /**
     * 0 means the segment page is showing and 1 to 3 mean an editor panel; onBackPressed and
     * handleTabSelect branch on it.
     */
    private var currentTab: Int = 1

    /**
     * Last path reported by onSegmentSelected, possibly null; it is only applied to the segment
     * adapter when showSegmentFragment next runs.
     */
    private var pendingSegmentPath: String? = null

    /**
     * Assigned in initView; handleTabSelect reads it, so the tab listener must not be installed
     * before initView runs.
     */
    private lateinit var tabStrArray: Array<String>

    private fun setupContent(savedInstanceState: Bundle?) {

        // The bitmap loader is initialised first, before the layout is inflated and the fragments
        // are created.
        DeBitmapLoader.init(application, File(CacheDirs.getBitmapCacheDir(this)))

        setContentView(R.layout.de_activity_davinci_editor)

        initWindowFeature()

        initView(savedInstanceState)

        // Must follow initView, which assigns the lateinit fragment fields this transaction uses;
        // reading them earlier would throw.
        restoreFragments(savedInstanceState)

        initListener()

        showGuideIfFirstRun()
    }

    /**
     * 是否首次使用分层 Activity 的标记，用于触发引导
     */
    fun isFirstUseSegment(): Boolean {

        // The first call reads preferences with a default of true and caches the result; later
        // calls skip the preference read.
        if (firstUseCache != null) {
            return firstUseCache!!
        }

        val sp = getSharedPreferences("davinci", MODE_PRIVATE)
        val isSegItem = sp.getBoolean("is_first_use_segment_fragment", true)
        firstUseCache = isSegItem
        return isSegItem
    }

    /**
     * 缓存用于优化首次获取 isFirstUseSegment，当 markDone 的时候，修改
     */
    private var firstUseCache: Boolean? = null

    /**
     * apply() writes asynchronously, so the cache is set too, making isFirstUseSegment return
     * false immediately.
     */
    fun markSegmentFirstUseDone() {
        val sp = getSharedPreferences("davinci", MODE_PRIVATE)
        sp.edit().putBoolean("is_first_use_segment_fragment", false).apply()
        firstUseCache = false
    }

    /**
     * 初始化 View，比如底部的 tablayout
     */
    fun initView(savedInstanceState: Bundle?) {

        val fm = supportFragmentManager
        // A fresh start creates new fragments; after recreation the fragment manager already holds
        // them under these tags, so they are reused to avoid adding duplicates, with new instances
        // only if a lookup fails.
        if (savedInstanceState == null) {
            segmentFragment = SegmentFragment.createFragment()
            editFragment = DavinciEditorFragment.newInstance()
        } else {
            //横竖屏旋转的时候
            editFragment = fm.findFragmentByTag("editor_fragment_tag") as? DavinciEditorFragment
                ?: DavinciEditorFragment.newInstance()
            segmentFragment = fm.findFragmentByTag("segment_fragment_tag") as? SegmentFragment
                ?: SegmentFragment.createFragment()
        }

        tabStrArray = arrayOf(
                getString(R.string.de_manual_segment),
                getString(R.string.de_change_bg),
                getString(R.string.de_sticker),
                getString(R.string.de_text))

        segmentTabLayout.apply {
            val tabItems = tabStrArray.map { TabItem(it) }
            setTabData(ArrayList<CustomTabEntity>().also { it.addAll(tabItems) })
            // Inside apply this resolves to the tab layout's own currentTab, selecting tab 1, not
            // the activity field.
            currentTab = 1
            // INVISIBLE keeps the layout space; only showEditResult makes the tabs visible.
            setVisibility(View.INVISIBLE) // 默认先隐藏
        }
    }

    fun initListener() {
        segmentTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }
            override fun onTabSelect(tabPosition: Int) {
                handleTabSelect(tabPosition)
            }
        })
    }

    /**
     * 初始化窗口的特性
     */
    fun initWindowFeature() {
        supportActionBar?.hide()
        // statusBarColor needs API 21 and the light status bar flag needs API 23, which gives dark
        // icons on the white bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = 0xFFFFFFFF.toInt() //状态栏改成白色
        }
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.run { //状态栏字体改成黑色
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    fun restoreFragments(savedInstanceState: Bundle?) {

        val fm = supportFragmentManager
        // On a fresh start both fragments are added under the tags initView looks up, with the
        // segment page hidden; after recreation they are already attached, so only visibility is
        // reset to show the editor.
        if (savedInstanceState == null) {
            //初始化fragment
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .add(R.id.content_layout, segmentFragment, "segment_fragment_tag")
                .show(editFragment)
                .hide(segmentFragment)
                .commitAllowingStateLoss()
        } else {
            //横竖屏旋转时候已经保存了
            fm.beginTransaction()
                .hide(segmentFragment)
                .show(editFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 展示编辑页面：editFragment 未添加时先添加，再切换到上次的编辑 tab
     */
    fun showEditorPage() {
        // Back can be pressed before the coroutine from onCreate has run setupContent, leaving the
        // lateinit unassigned; this guard returns early in that case.
        if (!this::editFragment.isInitialized) {
            //还没有初始化，不进行页面切换
            return
        }
        val fm = supportFragmentManager
        // Re-adds the editor only when the manager no longer holds it; switchToTab also adds it
        // when it is not added.
        if (!fm.fragments.contains(editFragment)) {
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .commitAllowingStateLoss()
        }
        runOnUiThread {
            segmentTabLayout.currentTab = lastEditTab
            switchToTab(lastEditTab)
        }
    }

    /**
     * Defaults to 1, the background panel; only switchToTab updates it, and only for positions 1
     * to 3.
     */
    private var lastEditTab: Int = 1

    override fun onBackPressed() {
        // On the segment page, back returns to the last editor tab instead of exiting; elsewhere
        // it asks to confirm exit.
        if (currentTab == 0) {
            // 返回到编辑页面
            showEditorPage()
        } else {
            showExitDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The configured theme wins, otherwise the default; setTheme runs before setContentView,
        // which happens later in setupContent.
        DavinciComponents.getOption()?.activityThemeStyle?.also {
            setTheme(it)
        } ?: run {
            // 没有配置，使用默认的
            setTheme(R.style.DeAppTheme_FullScreen)
        }

        // A null savedInstanceState means a fresh start, so temp files are deleted on IO before
        // setupContent; a recreated activity keeps them. Layout inflation therefore waits until
        // the deletion finishes.
        lifecycleScope.launch(Dispatchers.Main) {
            savedInstanceState?.also {

            } ?: run {
                // 清理
                clearCache()
            }
            setupContent(savedInstanceState)
        }
    }

    /**
     * The Boolean from deleteRecursively is returned but not checked by the caller.
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        File(CacheDirs.getTempCacheDir(this@DavinciEditorActivity)).deleteRecursively()
    }

    /**
     * 展示编辑照片的结果
     * 1. 需要展示编辑 Page
     * 2. 需要保证 segmentTabLayout 进行可见度呈现
     * 3. 需要设置对应的状态值
     * 4. DavinciEditorFragment addOrReplaceSegment
     */
    fun showEditResult(resultPath: String, tag: String) {
        // Unlike showEditorPage there is no isInitialized guard here, so this needs setupContent
        // to have run.
        val fm = supportFragmentManager
        if (!fm.fragments.contains(editFragment)) {
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .commitAllowingStateLoss()
        }
        runOnUiThread {
            segmentTabLayout.currentTab = lastEditTab
            switchToTab(lastEditTab)
            // The result is added after switching to the editor, and the first result reveals the
            // hidden tab layout.
            editFragment.addOrReplaceSegment(resultPath, tag)
            segmentTabLayout.setVisibility(View.VISIBLE)
        }
    }

    override fun onExported(resultPath: String) {
        // With no result intent, a dialog shows the export path and confirming calls
        // super.onBackPressed, bypassing this class's exit dialog; with no dialog factory nothing
        // is shown.
        val resultIntent = DavinciComponents.getOption()?.intent
        if (resultIntent == null) {
            DavinciComponents.provideDialogFactory()?.run {
                showDialog(this@DavinciEditorActivity,
                    message = getString(R.string.de_image_has_been_exported_please_check, resultPath),
                    positiveText = getString(R.string.de_confirm),
                    positiveListener = { _, _ ->
                        super@DavinciEditorActivity.onBackPressed()
                    })
            }
            return
        }
        // The export path and segmentFragment.currentImagePath are packed into one DavinciResult
        // under "extra_output_result".
        val segments = segmentFragment.currentImagePath
        resultIntent.putExtra("extra_output_result", DavinciResult(resultPath, segments))
        startActivity(resultIntent)
        // Finishing only happens when the option flag is true; a missing option leaves the
        // activity open.
        if (DavinciComponents.getOption()?.finishActivityWhenCompleted == true) {
            finish()
        }
    }

    /**
     * 删除了一个 Segment 图片
     */
    override fun onSegmentDeleted(tag: String) {
        segmentFragment.selectSegmentTag(tag)
    }

    /**
     * 点击添加 Segment 图片
     */
    override fun onAddSegmentClick() {
        // Selects tab 0 on the tab layout and shows the segment page before requesting a new
        // segment.
        segmentTabLayout.currentTab = 0
        showSegmentFragment()
        segmentFragment.onAddSegmentRequested("1")
    }

    /**
     * 选择了一个 Segment 图片，切换到分层页面时使用
     */
    override fun onSegmentSelected(path: String?) {
        // Only stored here; it takes effect the next time showSegmentFragment selects an adapter
        // item.
        pendingSegmentPath = path
    }

    override fun onTextEditRequested() {
        segmentTabLayout.currentTab = 3
        switchToTab(3)
    }

    private fun handleTabSelect(tabPosition: Int) {
        // The bounds check keeps the analytics lookup from indexing past the four tab titles.
        if (tabStrArray.size > tabPosition) {
            val tabName = tabStrArray[tabPosition]
            AnalyticsDelegate.recordEvent("DavinciMainTabClick", tabName)
        }
        when (tabPosition) {
            // Tab 0 requests a new segment when there are none; otherwise the guide is shown once,
            // with the flag cleared before inflating so it never repeats.
            0 -> {
                showSegmentFragment()
                if (!segmentFragment.hasSegmentItems()) {
                    segmentFragment.onAddSegmentRequested("1")
                } else if (isFirstUseSegment()) {
                    markSegmentFirstUseDone()
                    segmentFragment.inflateGuideView()
                }
            }
            1, 2, 3 -> {
                // While the segment page is showing, leaving it is allowed only when
                // segmentFragment.canLeavePage() agrees; if it refuses, nothing switches but
                // currentTab is still set below.
                if (currentTab == 0) {
                    if (segmentFragment.canLeavePage()) {
                        switchToTab(tabPosition)
                    }
                } else {
                    switchToTab(tabPosition)
                }
            }
        }
        currentTab = tabPosition
    }

    /**
     * 使用 FragmentTransaction 进行切换展示页面
     */
    private fun switchToTab(tabPosition: Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Hide and show are applied only to fragments already added; a missing editor is added
        // first with its tag so tag lookups still find it.
        if (segmentFragment.isAdded) {
            ft.hide(segmentFragment)
        }
        if (editFragment.isAdded) {
            ft.show(editFragment)
        } else {
            ft.add(R.id.content_layout, editFragment, "editor_fragment_tag").show(editFragment)
        }
        // commitAllowingStateLoss lets the switch go through even after instance state has been
        // saved.
        ft.commitAllowingStateLoss()
        // The panel and both tab fields change only for 1 to 3; any other position changes
        // visibility alone, leaving currentTab to the caller.
        when (tabPosition) {
            1 -> {
                editFragment.showBgPanel()
                lastEditTab = 1
                currentTab = 1
            }
            2 -> {
                editFragment.showStickerPanel()
                lastEditTab = 2
                currentTab = 2
            }
            3 -> {
                editFragment.showTextPanel()
                lastEditTab = 3
                currentTab = 3
            }
            else -> {

            }
        }
    }

    /**
     * 使用 FragmentTransaction 进行切换展示页面
     */
    fun showSegmentFragment() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (editFragment.isAdded) {
            ft.hide(editFragment)
        }
        if (segmentFragment.isAdded) {
            ft.show(segmentFragment)
        } else {
            ft.add(R.id.content_layout, segmentFragment, "segment_fragment_tag").show(segmentFragment)
        }
        ft.commitAllowingStateLoss()
        // The pending path is applied on every show, and currentTab becomes 0 whichever caller
        // opened the page.
        segmentFragment.selectAdapterItemByTag(pendingSegmentPath)
        currentTab = 0
    }

    fun showExitDialog() {
        // When no dialog factory is provided, nothing is shown and the activity stays open.
        DavinciComponents.provideDialogFactory()?.run {
            showDialog(this@DavinciEditorActivity,
                    message = getString(R.string.de_are_you_sure_to_exit),
                    positiveText = getString(R.string.de_yes),
                    positiveListener = { _, _ ->
                        super@DavinciEditorActivity.onBackPressed()
                    },
                    negativeText = getString(R.string.de_no),
                    negativeListener = null)
        }
    }

    fun showGuideIfFirstRun() {
        val sp: SharedPreferences = getSharedPreferences("davinci", Context.MODE_PRIVATE)
        val isDavinciFirstRun: Boolean = sp.getBoolean("is_davinci_first_run", true)
        // Defaults to true, so the guide opens on the first run only; the flag is then stored as
        // false.
        if (isDavinciFirstRun) {
            DavinciGuideActivity.start(this)
            sp.edit().putBoolean("is_davinci_first_run", false).apply()
        }
    }

    companion object {

        /**
         * 跳转至该页面
         */
        @JvmStatic
        fun start(context: Context) {
            val i = Intent(context, DavinciEditorActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an Activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)
        }
    }
}
