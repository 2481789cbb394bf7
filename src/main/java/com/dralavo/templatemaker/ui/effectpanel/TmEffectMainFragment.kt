/*
 * Builds the effect panel screen: a tab strip and view pager of effect categories, a play/pause
 * button, background music and auto-cut toggles, and a button for adding one photo or video.
 * Categories are fetched through a fragment-scoped view model, and its result decides whether
 * tabs, an empty view or an error view is shown. Playback, music, auto-cut and the selected effect
 * live in an activity-scoped view model, which this fragment both writes to and observes to
 * refresh its buttons. Music and media come back through onActivityResult, keyed by the request
 * codes this fragment passes to the pickers. The activity-scoped view model must be set in
 * onCreate before initListener registers its observers.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.view.children
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.view.BottomMenuDialog
import com.ai.fly.view.BottomMenuItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.R
import com.ai.material.pro.bean.EffectItem
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.dralavo.templatemaker.widget.SwappableViewPager
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import tv.athena.core.axis.Axis
import statistics.StatisticsManager
import java.io.File

/**
 * 特效面板主页面
 */
class TmEffectMainFragment : BizBaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, so it is created on first access and lives as long as the fragment.
     */
    private val effectMainViewModel: TmEffectMainViewModel by lazy {
        ViewModelProviders.of(this)[TmEffectMainViewModel::class.java]
    }

    /**
     * Obtained from the activity in onCreate. If the activity is null there, it stays unset and
     * any later access throws.
     */
    private lateinit var templateMakerViewModel: TemplateMakerViewModel
    private lateinit var tmEffectMainPagerAdapter: TmEffectMainPagerAdapter

    /**
     * The stub can be inflated only once; the inflated view is cached in statusView and reused by
     * all state methods.
     */
    private var statusViewStub: ViewStub? = null
    private var statusView: MultiStatusView? = null

    override fun getRootLayoutId(): Int = R.layout.fragment_tm_effect_main

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        statusViewStub = findViewById<ViewStub>(R.id.contentStatusViewStub)

        // Uses the child fragment manager so the category pages belong to this fragment rather
        // than the activity.
        tmEffectMainPagerAdapter = TmEffectMainPagerAdapter(childFragmentManager)
        val contentViewPager = requireView().findViewById<SwappableViewPager>(R.id.contentViewPager)
        contentViewPager.adapter = tmEffectMainPagerAdapter
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.effectPlayBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.autoCutBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bgMusicBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addPhotoBtn).setOnClickListener(this)

        val tabLayout = requireView().findViewById<TabLayoutEx>(R.id.tabLayout)
        // Only selection changes restyle a tab; reselecting an already selected tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    onTabStyleChanged(tab, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    onTabStyleChanged(tab, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // Category results arrive here asynchronously after reloadEffects calls fetchEffectCate.
        with(effectMainViewModel) {
            effectCateResult.observe(this@TmEffectMainFragment) {
                onEffectCatesLoaded(it)
            }
        }

        // Each observer mirrors shared state into this screen's buttons, so changes made elsewhere
        // through the same view model also update this panel.
        with(templateMakerViewModel) {
            currentEffectItem.observe(this@TmEffectMainFragment) {
                onEffectItemSelected(it)
            }
            playingState.observe(this@TmEffectMainFragment) {
                onPlayStateChanged(it)
            }
            bgMusic.observe(this@TmEffectMainFragment) {
                onBgMusicChanged(it)
            }
            autoCutState.observe(this@TmEffectMainFragment) {
                onAutoCutChanged(it)
            }
        }
    }

    override fun initData() {
        reloadEffects()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 770 is the request code pickBackgroundMusic passes to the music picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 770) {
            if (data != null) {
                val musicPicker = Axis.getService(IMediaPicker::class.java)
                val musicBean = musicPicker?.parseMusicResult(requestCode, resultCode, data)
                // A null or empty path is ignored silently; only a path that exists as a regular
                // file and comes with a non-empty clip path is stored, otherwise a toast is shown.
                if (musicBean?.path != null && !musicBean.path.isEmpty()) {
                    val file = File(musicBean.path)
                    if (file.exists() && file.isFile) {
                        if (!TextUtils.isEmpty(musicBean.clipPath)) {
                            // Setting the value triggers onBgMusicChanged through the observer
                            // registered in initListener.
                            templateMakerViewModel.bgMusic.value = musicBean
                        } else {
                            ToastUtil.showToast(R.string.tmp_music_path_error)
                        }
                    } else {
                        ToastUtil.showToast(R.string.tmp_music_path_error)
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 771) {
            val mediaPicker = Axis.getService(IMediaPicker::class.java)
            val imageBean = mediaPicker?.parseImageResult(660, resultCode, data)
            if (imageBean != null && imageBean.uri != null && imageBean.uri.path != null) {
                // A resource type of 2 keeps the value 2; every other type is reported as 1.
                val mediaType = if (imageBean.resourceType == 2) 2 else 1
                // Publishes the chosen file together with its media type for observers of the
                // shared view model.
                templateMakerViewModel.addMediaResult.value = Pair(File(imageBean.uri.path), mediaType)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.effectPlayBtn -> {
                // Toggles playback; the button icon changes only when playingState is observed in
                // onPlayStateChanged.
                if (templateMakerViewModel.isPlaying()) {
                    templateMakerViewModel.pause()
                } else {
                    templateMakerViewModel.play()
                }
                StatisticsManager.getInstance().onEvent("TemplateEditVideoPlayClick")
            }
            R.id.bgMusicBtn -> {
                // With music already set the user gets change/delete/cancel options; without it
                // the picker opens directly.
                if (templateMakerViewModel.bgMusic.value != null) {
                    showMusicOptionsDialog()
                } else {
                    pickBackgroundMusic()
                }
                StatisticsManager.getInstance().onEvent("TemplateEditAddMusicClick")
            }
            R.id.addPhotoBtn -> {
                // The template duration is multiplied by 1000, and 30 is used when no template
                // info exists; for example a duration of 15 gives 15000, and no template gives
                // 30000.
                val maxDuration = (templateMakerViewModel.getTemplateInfo()?.duration ?: 30) * 1000
                // Allows clips from 1000 up to maxDuration, limited to the listed image and video
                // extensions.
                openMediaPicker(
                    this,
                    771,
                    arrayOf("jpg", "jpeg", "png", "mp4"),
                    true,
                    1000,
                    maxDuration,
                    getString(R.string.tmp_add_one_photo_tips)
                )
                StatisticsManager.getInstance().onEvent("TemplateEditAddMediaClick")
            }
            R.id.autoCutBtn -> {
                // Sets the flag to true on every click; this fragment never resets it, and the
                // button look follows autoCutState instead.
                templateMakerViewModel.autoCutClick.value = true
            }
        }
    }

    private fun onTabStyleChanged(tab: TabLayout.Tab, isSelected: Boolean) {
        setTabTextBold(tab, isSelected)
    }

    /**
     * A null response is ignored, so a loading view shown by reloadEffects stays visible.
     */
    private fun onEffectCatesLoaded(rsp: GetEffectCategoryRsp?) {
        rsp ?: return
        if (rsp.data != null) {
            if ((rsp.data?.size ?: 0) > 0) {
                showEffectTabs()
                // A non-empty list replaces the adapter's categories, and the tab layout is bound
                // to the pager again so tabs match the new pages.
                tmEffectMainPagerAdapter.setEffectCateList(rsp.data ?: ArrayList())
                requireView().findViewById<TabLayoutEx>(R.id.tabLayout)
                    .setupWithViewPager(requireView().findViewById<SwappableViewPager>(R.id.contentViewPager), false)
            } else {
                // An empty result shows the empty view only if no categories were loaded before;
                // existing tabs are kept otherwise.
                if (tmEffectMainPagerAdapter.getEffectCateList().size == 0) {
                    showEmptyState()
                }
            }
        } else {
            // Null data shows the error view, but again only when nothing was loaded earlier.
            if (tmEffectMainPagerAdapter.getEffectCateList().size == 0) {
                showErrorState()
            }
        }
    }

    private fun onEffectItemSelected(item: EffectItem?) {
        if (item != null && item.effType != null) {
            // Picks the first category whose type equals the effect's type; for types [A, B, C]
            // and effType B the pager moves to page 1.
            val pos = tmEffectMainPagerAdapter.getEffectCateList().indexOfFirst { item.effType == it.type }
            if (pos != -1) {
                requireView().findViewById<SwappableViewPager>(R.id.contentViewPager).currentItem = pos
            }
        }
    }

    private fun onPlayStateChanged(isPlay: Boolean?) {
        isPlay ?: return
        if (isPlay) {
            requireView().findViewById<ImageButton>(R.id.effectPlayBtn).setImageResource(R.drawable.tmp_ic_effect_pause)
        } else {
            requireView().findViewById<ImageButton>(R.id.effectPlayBtn).setImageResource(R.drawable.tmp_ic_effect_play)
        }
    }

    /**
     * Without an attached activity the drawable cannot be loaded, so the button is left unchanged.
     */
    private fun onBgMusicChanged(musicBean: MusicBean?) {
        val activity = activity ?: return

        if (musicBean == null) {
            val topDrawable =  ContextCompat.getDrawable(activity, R.drawable.tmp_ic_effect_add_music)
            // setCompoundDrawables does not size the drawable itself, so bounds are set to the
            // intrinsic size first or the icon would draw with no size.
            topDrawable?.setBounds(0, 0, topDrawable.intrinsicWidth, topDrawable.intrinsicHeight)
            requireView().findViewById<TextView>(R.id.bgMusicBtn).setCompoundDrawables(topDrawable, null, null, null)
            requireView().findViewById<TextView>(R.id.bgMusicBtn).setTextColor(Color.parseColor("#1C1C1C"))
        } else {
            // The set-music look uses the same two colors as the auto-cut button's on and off
            // states.
            val topDrawable = ContextCompat.getDrawable(activity, R.drawable.tmp_ic_effect_had_music)
            topDrawable?.setBounds(0, 0, topDrawable.intrinsicWidth, topDrawable.intrinsicHeight)
            requireView().findViewById<TextView>(R.id.bgMusicBtn).setCompoundDrawables(topDrawable, null, null, null)
            requireView().findViewById<TextView>(R.id.bgMusicBtn).setTextColor(Color.parseColor("#FF6C1D"))
        }
    }

    /**
     * Loaded and sized once on first use; if the activity is null at that moment, null is cached
     * and the button shows no icon.
     */
    private val drawableAutoCutOn : Drawable? by lazy {
        activity?.resources?.let {
            val drawable = it.getDrawable(R.drawable.tm_ic_autocut_on)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable
        }
    }

    private val drawableAutoCutOff : Drawable? by lazy {
        activity?.resources?.let {
            val drawable = it.getDrawable(R.drawable.tm_ic_autocut_off)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable
        }
    }

    private fun onAutoCutChanged(isAutoCut: Boolean?) {
        isAutoCut?: return

        if (isAutoCut) {
            requireView().findViewById<TextView>(R.id.autoCutBtn).setCompoundDrawables(drawableAutoCutOn, null, null, null)
            requireView().findViewById<TextView>(R.id.autoCutBtn).setTextColor(Color.parseColor("#FF6C1D"))
        } else {
            requireView().findViewById<TextView>(R.id.autoCutBtn).setCompoundDrawables(drawableAutoCutOff, null, null, null)
            requireView().findViewById<TextView>(R.id.autoCutBtn).setTextColor(Color.parseColor("#1C1C1C"))
        }
    }

    /**
     * Each label's array index becomes its menu item id, which onMusicMenuItemClick uses to tell
     * change, delete and cancel apart.
     */
    private fun showMusicOptionsDialog() {
        val items = arrayOf(
            getString(R.string.tmp_change_music),
            getString(R.string.tmp_delete_music),
            getString(R.string.cancel)
        )

        val data: MutableList<BottomMenuItem> = ArrayList()
        for (i: Int in items.indices) {
            data.add(BottomMenuItem(i, 0, items[i]))
        }

        val dialog = BottomMenuDialog(activity)
        dialog.setOnMenuItemClickListener { menuDialog, menuItem, extras ->
            onMusicMenuItemClick(menuDialog, menuItem, extras)
        }

        // Any exception from building or showing the dialog is printed and swallowed, so the click
        // simply has no visible effect.
        try {
            dialog.setMenuItems(data)
                .setTextSize(16)
                .show()
        } catch (exp : Exception) {
            exp.printStackTrace()
        }
    }

    private fun onMusicMenuItemClick(dialog: BottomMenuDialog, item: BottomMenuItem, extras: Any?) {
        // Id 0 reopens the music picker and id 1 clears the music, which resets the button through
        // onBgMusicChanged; the cancel item only dismisses.
        when (item.id) {
            0 -> {
                StatisticsManager.getInstance().onEvent("TemplateEditChangeMusicClick")
                pickBackgroundMusic()
            }
            1 -> {
                StatisticsManager.getInstance().onEvent("TemplateEditDeleteMusicClick")
                templateMakerViewModel.bgMusic.value = null
            }
        }
        dialog.dismiss()
    }

    /**
     * Inflates the status view if needed only so it can be hidden; the tabs become visible.
     */
    private fun showEffectTabs() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.visibility = View.GONE
        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        // Status 0 is the value this fragment assigns for an empty result; loading uses 1 and
        // errors use 2.
        statusView?.apply {
            status = 0
            visibility = View.VISIBLE
        }

        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.GONE

        // The listener is assigned again on each call; only the latest one stays attached.
        statusView?.setOnClickListener {
            onEmptyRetryClick(it)
        }
    }

    private fun onEmptyRetryClick(view: View?) {
        reloadEffects()
    }

    private fun showErrorState() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.apply {
            status = 2
            visibility = View.VISIBLE
        }

        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.GONE

        statusView?.setOnClickListener {
            onErrorRetryClick(it)
        }
    }

    private fun onErrorRetryClick(view: View?) {
        reloadEffects()
    }

    /**
     * Unlike the empty and error views, loading leaves the tab layout's visibility as it is.
     */
    private fun showLoadingState() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.status = 1
        statusView?.visibility = View.VISIBLE
    }

    /**
     * Shows loading before fetching so the user sees progress until onEffectCatesLoaded decides
     * the next state.
     */
    private fun reloadEffects() {
        showLoadingState()
        effectMainViewModel.fetchEffectCate()
    }

    private fun pickBackgroundMusic() {
        // Nothing happens if the picker service is unavailable, because the call is made through a
        // null-safe access.
        val musicPicker = Axis.getService(IMediaPicker::class.java)
        musicPicker?.startMusicPickerForResult(
            this,
            templateMakerViewModel.getTemplateInfo().duration * 1000,
            arrayOf("mp3", "aac"),
            770
        )
    }

    fun openMediaPicker(fragment: Fragment?,
                        requestCode: Int,
                        mediaFormat: Array<String>,
                        isPick: Boolean,
                        minDuration: Int,
                        maxDuration: Int,
                        title: String?
    ) {
        // Throws if fragment is null; selection is single-item, without a camera entry, and
        // limited to the given duration range and file extensions.
        ResourceSelector.fromFragment(requireNotNull(fragment))
            .setType(3)
            .setMultiSelect(false)
            .setRequestCode(requestCode)
            .setTitle(title)
            .setShowCamera(false)
            .setDurationRange(minDuration, maxDuration)
            .setSelectableFilter(FileTypeSelectableFilter(1, *mediaFormat))
            .start()
    }

    private fun setTabTextBold(tab: TabLayout.Tab, isBold: Boolean) {
        // Styles the first TextView found among the tab view's children; tabs with no TextView are
        // left unchanged.
        val tabTextView = (tab.view as? ViewGroup)?.children?.filterIsInstance<TextView>()?.firstOrNull()

        if (isBold) {
            if (tabTextView != null) {
                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        } else {
            if (tabTextView != null) {
                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are given the same selectEffectResult object, so a selection reported
        // through either one reaches observers of the other.
        activity?.let {
            templateMakerViewModel = ViewModelProviders.of(it)[TemplateMakerViewModel::class.java]
            effectMainViewModel.selectEffectResult = templateMakerViewModel.selectEffectResult
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): TmEffectMainFragment {
            return TmEffectMainFragment()
        }
    }
}
