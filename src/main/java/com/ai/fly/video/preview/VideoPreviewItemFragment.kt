/*
 * Shows one moment in a vertical preview page. It sizes the player view to the video's aspect
 * ratio, draws a cover, and attaches the player helper from a host activity that implements
 * VideoCallback when the page becomes visible; it releases that helper when the page is hidden.
 * User actions (double-tap like, share, download and make-same) go through
 * VideoPreviewItemViewModel, whose LiveData streams, observed in initListener, drive progress
 * dialogs, toasts and statistics events. For component templates, make-same runs as a chain:
 * permission check, config request, and a download whose status drives a dialog. It then either
 * opens the media picker, handled later in onActivityResult, or launches the template maker
 * directly. The moment arrives as a serialized argument read in onCreate, so pages must be built
 * with newInstance.
 */
package com.ai.fly.video.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.utils.NavigationBarUtil
import com.ai.fly.video.BaseSupportFragment
import com.ai.fly.video.R
import com.ai.fly.video.ValueMatcher
import com.ai.fly.video.VideoCallback
import com.ai.fly.video.preview.guide.GuideAnimation
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.ai.fly.video.widget.LikeGestureMonitorLayout
import com.bi.basesdk.pojo.MaterialItem
import com.bi.basesdk.util.ScreenUtil
import com.bi.baseui.utils.ToastUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ClickUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.imageloader.ImageLoader
import com.dralavo.log.GourdLog
import com.dralavo.storage.downloader.RequestException
import com.dralavo.templatemaker.TemplateService
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.vod.performer.PerformerHelper
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.mobile.util.ResolutionUtils
import kotlinx.android.synthetic.main.moment_preview_fragment.*
import tv.athena.core.axis.Axis
import app.video.PreviewVideoHelper
import progressview.ProgressView
import playback.PlaybackCallback
import app.ads3.AdIdsProvider
import app.ads3.PushShowAdManager
import like.LikeResult
import statistics.StatisticsManager

/**
 * Page fragment for a single moment, acting as its own click listener for the action views.
 * initView, initListener, onLazyLoad, onVisible and onInvisible are overrides of
 * BaseSupportFragment hooks.
 */
class VideoPreviewItemFragment : BaseSupportFragment(), View.OnClickListener {

    /**
     * Fetched on first access, so the fragment-scoped ViewModel is requested only once the
     * fragment exists; itemViewModel returns the same instance afterwards.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(VideoPreviewItemViewModel::class.java) }
    val itemViewModel: VideoPreviewItemViewModel
        get() = viewModelLazy.value
    /**
     * The current moment, set from arguments in onCreate and replaced by bindMoment. Because it is
     * nullable, most paths return early or fall back to defaults when it is missing.
     */
    private var momentWrap: MomentWrap? = null
    /**
     * Activity-scoped model that supplies the guide animation and the entry source checked by
     * reportVideoPlay. It is assigned in onCreate; reading it before then throws, because it is
     * lateinit.
     */
    private lateinit var videoPreviewViewModel: VideoPreviewViewModel
    private var progressReporter: LoadingDialogHolder? = null
    /**
     * Elapsed-realtime timestamp of the last play start. onInvisible subtracts it to get the
     * watched seconds, then resets it.
     */
    private var playStartTime = 0L
    /**
     * Set only when the host activity implements VideoCallback; every player path returns early or
     * skips its call when this is null.
     */
    private var performerFetcher: VideoCallback? = null
    /**
     * Entry source from the key_enter_source argument, kept as "none" when absent. It is attached
     * to statistics events and passed to the share dialog.
     */
    var enterFrom: String = "none"
        private set
    /**
     * Player box computed in initView from the moment's video size. startVideoPlay and
     * createCoverView reuse it, so the cover and the video get the same dimensions.
     */
    private var vodLayoutParams: RelativeLayout.LayoutParams? = null
    private var guideHelper: GuideAnimation? = null
    /**
     * Save dialog for the video download flow. Once created it is kept and reused, even after
     * dismissal.
     */
    private var saveProgressDialog: Dialog? = null
    /**
     * Dialog for the component download flow. dismissDownloadProgressDialog nulls it, so each
     * download builds a fresh one.
     */
    private var downloadProgressDialog: Dialog? = null
    override fun getRootLayoutId(): Int = R.layout.moment_preview_fragment

    override fun initListener() {
        addCommentRl.setOnClickListener(this)
        videoMakeRL.setOnClickListener(this)
        videoShareIv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        vodPlayerView.setLickClickListener(LikeGestureListener { like() })
        // Like results are delivered through the model; onLikeResult drops any whose moment id
        // differs from this page's moment.
        itemViewModel.getViewState().observe(this) { onLikeResult(it) }
        // Save flow: this stream reports the video download phases, and getSaveResultEvent reports
        // the outcome of copying the file to the gallery.
        itemViewModel.getDownloadEvent().observe(this) { onSaveStateChanged(it) }
        itemViewModel.getSaveResultEvent().observe(this) { onSaveResult(it) }
        itemViewModel.getShareCount().observe(this) { onFavorCountChanged(it) }
        itemViewModel.getDownloadCount().observe(this) { onCommentCountChanged(it) }
        itemViewModel.getCommentCount().observe(this) { onShareCountChanged(it) }
        // Make-same config requested for type 5 moments arrives here and opens the material
        // editor.
        itemViewModel.getMakeSameStatus().observe(this) { onMaterialLoaded(it) }
        // An anonymous Observer is used instead of a lambda so that downloadStartTime persists
        // across status updates; the 0, 2 and 4 branches measure elapsed seconds from it.
        itemViewModel.getComponentLoadStatus().observe(this, object : Observer<ComponentResLoadStatus> {
            var downloadStartTime = 0L
            override fun onChanged(t: ComponentResLoadStatus) {
                // Defensive return: LiveData can still deliver null even though the parameter is
                // declared non-null.
                t ?: return
                when (t.status) {
                    // Status 3 opens the download dialog already at 5 percent and starts the timer
                    // used by the later events.
                    3 -> {
                        showProgressDialog()
                        updateDownloadProgress(5)
                        downloadStartTime  = SystemClock.elapsedRealtime()
                    }
                    1 -> {
                        // Progress comes as a fraction scaled to percent, e.g. 0.42 gives 42.
                        // updateDownloadProgress keeps the maximum, so values below the initial 5
                        // are ignored.
                        updateDownloadProgress((t.progress * 100).toInt())
                    }
                    // Status 0 continues with the loaded component, a pair holding the config
                    // first and the template list second.
                    0 -> {
                        dismissDownloadProgressDialog()
                        val conf = itemViewModel.getLoadedComponent()?.first
                        // When the model rejects the config's background video, the flow stops
                        // with a toast before any statistics are sent.
                        if(itemViewModel.isInvalidVideo(conf?.bgVideoInfo)) {
                            ToastUtil.showFail(R.string.tmp_bg_video_invalid)
                            return
                        }
                        momentWrap?.sMaterialId?.let {materialId ->
                            val consumTime = (SystemClock.elapsedRealtime() - downloadStartTime)/1000
                            if(consumTime > 0) {
                                val map = HashMap<String, String>()
                                map["videoId"] = (momentWrap?.lMomId ?: 0L).toString()
                                // Calling toString on the nullable result gives the text "null"
                                // when the service or the country is missing.
                                map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                map["sourceFrom"] = enterFrom
                                map["makeId"] = materialId
                                map["consumeTime"] = consumTime.toString()
                                StatisticsManager.getInstance().onEvent("ComponentMakeDownloadSuccess", "content", map)
                            }
                        }
                        val templateList = itemViewModel.getLoadedComponent()?.second
                        //find all input types
                        val types = arrayListOf<Int>()
                        conf?.makeInfo?.config?.forEach {
                            when(it.effId) {
                                // An effId of 0 always counts as an image input.
                                0 -> {
                                    types.add(1)
                                }
                                in 1..Int.MAX_VALUE -> {
                                    val effectItem = conf.effectItems?.get(it.effId)
                                    if(effectItem == null) {
                                        types.add(1)
                                    } else {
                                        if(effectItem.inputList == null || effectItem.inputList!!.isEmpty()) {
                                            return@forEach
                                        } else {
                                            when(effectItem.inputList!![0]?.type) {
                                                "headsegmentimage",
                                                "image",
                                                "segmentimage" -> {
                                                    types.add(1)
                                                }
                                                "video" -> {
                                                    types.add(2)
                                                }
                                                else -> {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Opens the picker for request code 880. The minimum is 1 and the maximum
                        // equals the slot count. The duration range runs from 1000 to the
                        // background duration times 1000, or 30000 when that duration is unknown;
                        // a duration of 12 gives 12000.
                        if(types.size > 0) {
                            val maxDuration = (conf?.bgVideoInfo?.duration ?: 30)*1000
                            openMediaPicker(this@VideoPreviewItemFragment,
                                880,
                                arrayOf("jpg", "png", "mp4"), types.toIntArray(), true, 4, 1, types.size,
                                true, 1000, maxDuration)
                        } else {
                            // With no media slots, the template maker starts at once with an empty
                            // path list. If the activity, config or template list is null, nothing
                            // happens.
                            activity?.let { act ->
                                conf?.let { data ->
                                    templateList?.let {
                                        Axis.getService(TemplateService::class.java)?.launchTemplateMakerWithSame(
                                            act,
                                            data,
                                            it,
                                            arrayListOf()
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Status 2 sends the failure event for any duration, even under a second, and
                    // always shows the generic failure toast. A RequestException with code -10005
                    // adds one more toast before it.
                    2 -> {
                        dismissDownloadProgressDialog()
                        momentWrap?.sMaterialId?.let {materialId ->
                            val consumTime = (SystemClock.elapsedRealtime() - downloadStartTime)/1000
                            val map = HashMap<String, String>()
                            map["videoId"] = (momentWrap?.lMomId ?: 0L).toString()
                            map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                            map["sourceFrom"] = enterFrom
                            map["makeId"] = materialId
                            map["consumeTime"] = consumTime.toString()
                            StatisticsManager.getInstance().onEvent("ComponentMakeDownloadFail", "content", map)
                        }
                        if(t.error is RequestException && (t.error as RequestException).code == -10005) {
                            ToastUtil.showFail(R.string.str_null_network)
                        }
                        ToastUtil.showFail(R.string.str_app_download_fail)
                    }
                    // Status 4 sends the cancel event and shows an info toast;
                    // dismissDownloadProgressDialog returns quietly if the dialog is already gone.
                    4 -> {
                        dismissDownloadProgressDialog()
                        momentWrap?.sMaterialId?.let {materialId ->
                            val consumTime = (SystemClock.elapsedRealtime() - downloadStartTime)/1000
                            val map = HashMap<String, String>()
                            map["videoId"] = (momentWrap?.lMomId ?: 0L).toString()
                            map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                            map["sourceFrom"] = enterFrom
                            map["makeId"] = materialId
                            map["consumeTime"] = consumTime.toString()
                            StatisticsManager.getInstance().onEvent("ComponentMakeDownloadCancel", "content", map)
                        }
                        ToastUtil.showInfo(R.string.str_app_cancel_down_material)
                    }
                }
            }
        })
    }

    /**
     * The save dialog is built once through MaterialEditService and then reused. Each call resets
     * the bar to 0, re-registers the cancel handler, and shows the dialog only if it is not
     * already showing. If the service is absent, no dialog appears and progress updates are
     * skipped.
     */
    private fun showSaveProgress() {
        activity ?: return

        if (saveProgressDialog == null) {
            saveProgressDialog = Axis.getService(MaterialEditService::class.java)
                ?.createDownloadProgressDialog(activity, AdIdsProvider.ids()?.materialEditDownloadAdId)
            saveProgressDialog?.setCanceledOnTouchOutside(false)
        }
        (saveProgressDialog as? ProgressView)?.setProgress(0)
        saveProgressDialog?.setOnCancelListener { di ->
            onSaveDialogCancel(di)
        }
        if (saveProgressDialog != null && !saveProgressDialog!!.isShowing) {
            saveProgressDialog!!.show()
        }
    }

    /*
     * 当前进度 0-100
     */
    private fun onUpdateSaveProgressDialog(progress:Int) {
        // Updates only a dialog that is showing, and only while the fragment is attached, so
        // events arriving after detachment are dropped.
        if (saveProgressDialog != null && saveProgressDialog!!.isShowing) {
            activity ?:return
            if(!isAdded) {
                return
            }
            ((saveProgressDialog) as ProgressView).setProgress(progress)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The host activity supplies the player helper only when it implements VideoCallback.
        if (activity is VideoCallback) {
            performerFetcher = activity as VideoCallback?
        }

        // Zero or missing video dimensions fall back to the screen size, which gives a full-screen
        // box.
        var videoWidth = momentWrap?.tVideo?.iWidth ?: 0
        var videoHeight = momentWrap?.tVideo?.iHeight ?: 0
        if (videoWidth == 0) {
            videoWidth = DensityUtil.screenWidth()
        }
        if (videoHeight == 0) {
            videoHeight = DensityUtil.screenHeight()
        }


        // Must run after the view exists, because computeVodLayoutParams reads vodPlayerView's
        // layout params and changes them in place.
        vodLayoutParams = computeVodLayoutParams(videoWidth, videoHeight)

        initDefaultLayout()
    }


    /**
     * Screen height minus the navigation bar height when the activity has a navigation bar.
     */
    private val availableHeight: Int
        get() {
            var height = ScreenUtil.getInstance().getScreenHeight()
            if (NavigationBarUtil.hasNavigationBar(requireActivity())) height -= ScreenUtil.getInstance().getNavigationBarHeight()
            return height
        }

    /**
     * Fits the video into the available height minus a 42 dp reserve. The returned object is
     * vodPlayerView's own layout params, with width and height overwritten in place.
     */
    fun computeVodLayoutParams(videoW: Int, videoH: Int): RelativeLayout.LayoutParams {
        val vodSizes = IntArray(2)
        val screenWidth = DensityUtil.screenWidth()
        // Non-positive results for the area fall back to 720 by 1080.
        val screenHeight = availableHeight - ResolutionUtils.convertDpToPixel(
            32 +
                    10f, requireActivity()
        ).toInt()
        val videoWidth = if (screenWidth > 0) screenWidth else 720
        val videoHeight = if (screenHeight > 0) screenHeight else 1080
        vodSizes[0] = videoWidth
        vodSizes[1] = videoHeight

        val videoRatio = videoH * 1f / videoW
        // Landscape or square video takes the full width, with height from the ratio; a 1920x1080
        // video on a 1080-wide screen gets 1080x607.
        if (videoW >= videoH) { //宽视频
            vodSizes[0] = videoWidth
            vodSizes[1] = (vodSizes[0] * videoRatio).toInt()
        } else {
            val screenRatio = videoHeight * 1f / videoWidth
            // A portrait video no taller than the area fills the height when its ratio is within
            // 0.4 of the area's. With a 1080x1800 area, a 720x1080 video (ratio 1.5, gap 0.167)
            // gets 1200x1800, wider than the screen. A larger gap fits the width instead: a
            // 1080x1200 video gets 1080x1200.
            if (videoRatio <= screenRatio) { // 适中
                val disRatio: Float = screenRatio - videoRatio
                if (disRatio < 0.4f) { // 根据高度来适配
                    vodSizes[0] = (videoHeight / videoRatio).toInt()
                    vodSizes[1] = videoHeight
                } else { // 根据宽度来适配
                    vodSizes[0] = videoWidth
                    vodSizes[1] = (videoWidth * videoRatio).toInt()
                }
            } else { // 高视频
                // A video taller than the area grows by half the ratio gap. A 720x1280 video in a
                // 1080x1800 area gets a factor of about 1.056, a height of 1900 and a width of
                // 1068.
                val finalDisRatio = 1f + (videoRatio - screenRatio) / 2
                val finalHeight = (videoHeight * finalDisRatio)
                vodSizes[0] = (finalHeight / videoRatio).toInt()
                vodSizes[1] = finalHeight.toInt()
            }
        }

        // The cast requires the player view's parent to be a RelativeLayout.
        val vram = vodPlayerView.getLayoutParams() as RelativeLayout.LayoutParams
        vram.width = vodSizes[0]
        vram.height = vodSizes[1]
        return vram
    }


    /**
     * Exposes the current moment to VideoPlayerCallback, which rebuilds its transcoded list from
     * it on every match.
     */
    fun getMomentWrapForList(): MomentWrap? = momentWrap

    /**
     * An iOperate of 1 marks the moment as liked by the viewer; like() reads it to skip repeat
     * likes, and onLikeResult uses this method to roll it back.
     */
    fun setOperate(liked: Boolean) {
        momentWrap?.iOperate = if (liked) 1 else 0
    }

    @SuppressLint("WrongConstant")
    fun openMediaPicker(
        fragment: Fragment?,
        requestCode: Int,
        mediaFormats: Array<String>,
        inputTypes: IntArray,
        needToAdjustInputType: Boolean,
        supportMediaType: Int,
        minSelectionCount: Int,
        maxSelectionCount: Int,
        supportMutilSelect: Boolean,
        cropImageMinSize: Int,
        cropImageMaxSize: Int
    ) {
        // Normalizes input types: 1 stays 1, and any other value becomes 2.
        val types = IntArray(inputTypes.size)
        for (i in 0 until types.size) {
            types[i] = if (inputTypes[i] != 1) 2 else 1
        }

        // The fragment must not be null. The selector starts from it, so the result returns to
        // this fragment's onActivityResult with the given request code. Formats are passed to
        // FileTypeSelectableFilter as varargs.
        ResourceSelector.fromFragment(fragment!!).setType(3)
            .setShowCamera(false)
            .setRequestCode(requestCode).setAdjustInputType(needToAdjustInputType).setMediaType(supportMediaType)
            .setMaxCount(maxSelectionCount).setMinCount(minSelectionCount)
            .setInputTypes(types)
            .setSelectableFilter(FileTypeSelectableFilter(1, *mediaFormats))
            .setMultiSelect(true)
            .setDurationRange(cropImageMinSize, cropImageMaxSize).start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance; a missing source keeps the default "none".
        enterFrom = arguments?.getString("key_enter_source") ?: enterFrom

        // Requires the key_moment_wrap argument: the non-null cast throws when it is absent. The
        // model receives the moment before any observer is attached.
        momentWrap = arguments?.getSerializable("key_moment_wrap") as MomentWrap
        itemViewModel.setMoment(momentWrap)

        // Scoped to the activity, so every page hosted by the same activity gets the same
        // VideoPreviewViewModel and guide.
        videoPreviewViewModel = (ViewModelProviders.of(requireActivity()).get(VideoPreviewViewModel::class.java))
        guideHelper = videoPreviewViewModel.guide
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        bindMoment(momentWrap)
    }

    /**
     * A null moment is ignored and leaves the current one in place. Material-type moments show the
     * make-same row instead of the comment row, and the template icon appears only for type 4.
     */
    fun bindMoment(moment: MomentWrap?) {
        moment ?: return
        momentWrap = moment
        showCover(moment.tVideo?.sVideoUrl, moment.tVideo?.sCoverUrl)
        if (isMaterialType()) {
            addCommentRl.visibility = View.GONE
            videoMakeRL.visibility = View.VISIBLE
            val materialInfo = moment.tMaterialInfo
            if (materialInfo != null) {
                // A missing icon URL still goes through the loader, with the default material icon
                // as placeholder.
                ImageLoader.with(activity).load(
                    materialCoverIv,
                    if (!TextUtils.isEmpty(materialInfo.sMaterialIconUrl)) materialInfo.sMaterialIconUrl else "",
                    R.drawable.video_preview_material_default_icon
                )
                materialName.text = if (!TextUtils.isEmpty(materialInfo.sMaterialName)) materialInfo.sMaterialName
                else getString(R.string.video_preview_material_default)
                arrowIv.setColorFilter(Color.parseColor("#FF6C1D"), PorterDuff.Mode.SRC_IN)
            }
            // Of the three material types, only type 4 shows the template icon.
            templateMakeIcon.visibility = if (moment.iType != 4) View.GONE else View.VISIBLE
        } else {
            videoMakeRL.visibility = View.GONE
            addCommentRl.visibility = View.VISIBLE
        }
    }

    /**
     * Only statuses 0 and 1 are handled. Status 1 undoes the optimistic change from like(). A
     * failed like lowers the count but never below 0, a failed unlike raises it, and iOperate is
     * flipped back; for example, a count of 10 goes to 11 on like and back to 10 on failure.
     */
    private fun onLikeResult(result: LikeResult) {
        val moment = momentWrap ?: return
        if (result.momId != moment.lMomId) {
            return//不是自己请求的
        }
        val data = result.status
        if (data == 0) {
            if (result.liked) {
                onFavorChanged()
            }
        } else if (data == 1) {
            if (result.liked) {
                ToastUtil.showFail(R.string.str_like_fail)
                if (moment.iFavorNum > 0) {
                    moment.iFavorNum--
                }
            } else {
                ToastUtil.showFail(R.string.str_dislike_fail)
                moment.iFavorNum++
            }
            setOperate(!result.liked)
        }
    }

    /** Likes the moment unless the viewer already did; a failed like is taken back by onLikeResult. */
    private fun like() {
        val moment = momentWrap ?: return
        if (moment.iOperate == 1) return
        setOperate(true)
        moment.iFavorNum++
        itemViewModel.favorMoment(true)
    }

    fun onFavorChanged() {

    }


    fun initDefaultLayout() {}

    private fun onCommentCountChanged(data: Int?) {
        if (data == null) {
            return
        }
    }

    private fun onFavorCountChanged(data: Int?) {
        if (data == null) {
            return
        }
    }

    private fun onShareCountChanged(data: Int?) {
        if (data == null) {
            return
        }
    }



    /**
     * Reports the seconds watched since the last start (65400 ms gives 65), then releases the
     * player and stops the animations. Resetting playStartTime means a second call without
     * onVisible reports only the gap since the previous one.
     */
    override fun onInvisible() {
        val endTime = SystemClock.elapsedRealtime()
        val duration = (endTime - playStartTime) / 1000
        playStartTime = endTime
        reportVideoPlay(duration.toInt())
        endBufferLoading()
        performerFetcher?.getPerformer()?.release()
        progressReporter?.stopAnimation()
    }

    /**
     * Attaches the player and its callbacks first, then picks a URL and starts playback.
     */
    override fun onVisible() {
        startVideoPlay()
        playVideoIfVisible()
    }

    /**
     * Returns before anything else when there is no player, so timing, layout and callbacks are
     * left untouched.
     */
    private fun startVideoPlay() {
        val performer = performerFetcher?.getPerformer() ?: return
        playStartTime = SystemClock.elapsedRealtime()
        onVideoStarted()

        vodPlayerView.layoutParams = vodLayoutParams
        // A box narrower than half the screen is recomputed from the raw video size. A missing
        // size falls back to the screen, and a non-positive one to 720 by 1080.
        if (vodPlayerView.layoutParams.width < DensityUtil.screenWidth() / 2) {
            var videoWidth = momentWrap?.tVideo?.iWidth ?: DensityUtil.screenWidth()
            var videoHeight = momentWrap?.tVideo?.iHeight ?: DensityUtil.screenHeight()
            if (videoWidth <= 0) {
                videoWidth = 720
            }
            if (videoHeight <= 0) {
                videoHeight = 1080
            }
            vodPlayerView.layoutParams = computeVodLayoutParams(
                videoWidth, videoHeight
            )
        }

        // The texture fills the player view and is centered in it, so its visible size follows
        // vodPlayerView.
        val vodTextureViewParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        vodTextureViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        performer.attachTo(vodPlayerView.getTextureParent(), vodTextureViewParams)
        performerFetcher?.bindMoment(momentWrap, vodPlayerView,object :PlaybackCallback {
            override fun onProgressUpdate(current: Int, total: Int) {
                super.onProgressUpdate(current, total)
            }
            override fun onCacheProgressUpdate(current: Int, total: Int) {
                super.onCacheProgressUpdate(current, total)
            }
            // Each repeat play raises bufferingCount. onBufferStart starts the animation only
            // while the count still equals its initial 1, so buffering after the first loop shows
            // no animation.
            override fun onRepeatlyPlayVideo(timestamp: Long, position: Long, duration: Long) {
                super.onRepeatlyPlayVideo(timestamp, position, duration)
                bufferingCount ++
            }
            override fun onBufferStart() {
                if(bufferingCount == 1) {
                    startBufferAnim()
                }
            }
            override fun onBufferEnd() {
                endBufferLoading()
            }
        })
        vodPlayerView.setViewAction(performer)
    }

    fun onVideoStarted() {
    }

    /**
     * Starts at 1 and only grows; nothing in this class resets it.
     */
    private var bufferingCount = 1
    private fun startBufferAnim() {
        bufferLoadingView?.startAnim()
    }
    private fun endBufferLoading() {
        bufferLoadingView?.endAnim()
    }

    /**
     * Skips hidden fragments and moments with no URL. The low-quality URL is preferred for the
     * same-URL check, while playFirstAvailable receives both URLs plus the transcoded list.
     */
    fun playVideoIfVisible() {
        if (isHidden) {
            return
        }

        val moment = momentWrap ?: return
        val videoHD = moment.tVideo?.sVideoUrl
        val videoLD = moment.tVideo?.sQuicVideoUrl
        if (TextUtils.isEmpty(videoLD) && TextUtils.isEmpty(videoHD)) {
            return
        }

        val performer = performerFetcher?.getPerformer() ?: return
        // 优先使用低清地址
        var url: String? =  null
        if(!TextUtils.isEmpty(videoLD)) {
            url = videoLD
        } else if(!TextUtils.isEmpty(videoHD)) {
            url = videoHD
        }

        // When the player already holds this URL, the view is notified through onChangeToSameUrl
        // before the callback is replaced.
        if(!TextUtils.isEmpty(url) && url == performer.currentUrl) {
            vodPlayerView.onChangeToSameUrl()
        }
        vodPlayerView.setVideoPlayerViewCallBack(VideoPlayerCallback(performer, videoHD, this))
        PreviewVideoHelper.playFirstAvailable(performer, videoHD, videoLD, PreviewVideoHelper.buildPreviewVideos(moment.tVideo?.vTransVideo))

    }

    /**
     * Matches a URL by delegating to PreviewVideoHelper.findAndPlay with the HD URL, an empty
     * low-quality slot, and a transcoded list rebuilt from the fragment's current moment on every
     * call, so it follows changes made by bindMoment.
     */
    class VideoPlayerCallback(
        private val performer: PerformerHelper?,
        private val videoHD: String?,
        private val fragment: VideoPreviewItemFragment
    ) :
        ValueMatcher {
        override fun matches(url: String, instanceId: Int, engineType: Int): Boolean {
            return PreviewVideoHelper.findAndPlay(performer, url, videoHD, "",
                PreviewVideoHelper.buildPreviewVideos(fragment.getMomentWrapForList()?.tVideo?.vTransVideo)
            )
        }
    }

    /** A double tap on the video likes the moment. */
    class LikeGestureListener(private val onLike: () -> Unit) : LikeGestureMonitorLayout.Listener {
        /**
         * Returning false leaves long presses unhandled.
         */
        override fun onLongPress(): Boolean {
            return false
        }

        override fun onDoubleClick() {
            onLike()
        }

        /**
         * Single taps are ignored by this listener.
         */
        override fun onSingleClick() {
        }
    }

    /**
     * ClickUtil filters rapid repeat clicks on the same view before dispatch; a null view falls
     * through to the empty else branch.
     */
    override fun onClick(v: View?) {
        if (v != null && ClickUtil.isFastClick(v)) {
            // Prevent click so fast.
            return
        }
        when(v?.id) {
            // Reports an ad click, opens the share sheet for the current moment, and hides the
            // guide animation; it does nothing when the fragment is detached.
            R.id.videoShareIv -> {
                activity?.let {
                    PushShowAdManager.reportClick(requireActivity())
                    val fm = it.supportFragmentManager
                    VideoShareBottomDialogFragment.showShareDialog(fm, enterFrom, momentWrap)
                    guideHelper?.hide()
                }
            }
            // Pauses playback, then branches by moment type, and each branch needs a material id.
            // Type 4 logs an event and starts the component flow after the permission check. Type
            // 0 logs an event and opens the material editor. Type 5 asks the model for the
            // make-same config without an event.
            R.id.videoMakeRL -> {
                performerFetcher?.getPerformer()?.pause()
                if(momentWrap?.iType == 4) {
                    momentWrap?.sMaterialId?.let {
                        val map = HashMap<String, String>()
                        map["videoId"] = (momentWrap?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = enterFrom
                        map["makeId"] = it
                        StatisticsManager.getInstance().onEvent("ComponentMakeSame", "content", map)
                        downloadMaterialWithPermission(it)
                    }
                } else if(momentWrap?.iType == 0) {
                    momentWrap?.sMaterialId?.let {
                        val map = HashMap<String, String>()
                        map["videoId"] = (momentWrap?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = enterFrom
                        map["materialId"] = it
                        StatisticsManager.getInstance().onEvent("VideoPlayMakeSame", "content", map)
                        Axis.getService(MaterialEditService::class.java)?.start(requireActivity(), it)
                    }
                } else if(momentWrap?.iType == 5) {
                    momentWrap?.sMaterialId?.let {
                      itemViewModel.requestMakeSameConf(it)
                    }
                }
            }
            // Asks the model to download when a moment exists; the ad click report in
            // downloadVideo runs either way.
            R.id.downloadIv -> {
                momentWrap?.let {
                    itemViewModel.downloadVideo()
                }
                downloadVideo()
            }
            else -> {}
        }
    }

    private fun downloadVideo() {
         if (activity != null) {
            PushShowAdManager.reportClick(activity!!)
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(enterFrom:String, momentWrap: MomentWrap): VideoPreviewItemFragment {
            val fragment = VideoPreviewItemFragment()
            val bundle = Bundle()
            bundle.putString("key_enter_source", enterFrom)
            bundle.putSerializable("key_moment_wrap", momentWrap)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Types 0, 4 and 5 are the ones onClick handles for make-same.
     */
    fun isMaterialType(): Boolean {
        return momentWrap?.iType == 0
                || momentWrap?.iType == 4
                || momentWrap?.iType == 5
    }

    /**
     * State 3 opens the save dialog, and state 1 updates it from a 0 to 1 fraction. State 0 closes
     * it and passes uiState.reason to saveToDcim. State 2 closes it and shows the error message,
     * or a retry text when there is none.
     */
    private fun onSaveStateChanged(uiState: UiState?) {
        uiState ?: return
        when (uiState.state) {
            0 -> {
                dismissSaveProgressDialog()
                uiState.reason?.let {
                    itemViewModel.saveToDcim(it, enterFrom)
                }
            }
            2 -> {
                dismissSaveProgressDialog()
                ToastUtil.showFail(uiState.error?.message
                    ?: getString(R.string.str_video_download_fail_please_retry)
                )
            }
            1 -> {
                onUpdateSaveProgressDialog((uiState.progress * 100).toInt())
            }
            3 -> {
                showSaveProgress()
            }
        }
    }

    /**
     * Null results are ignored; true and false each map to their own toast.
     */
    private fun onSaveResult(saveResult: Boolean?) {
        saveResult ?: return
        if(saveResult) {
            ToastUtil.showSuccess(R.string.str_save_success)
        } else {
            ToastUtil.showFail(R.string.str_save_image_fail)
        }
    }

    /**
     * The loading view is hidden for every state. For states 0 and 2, a MaterialItem payload opens
     * the editor, and any other payload shows reason as a toast.
     */
    private fun onMaterialLoaded(status: UiState){
        when (status.state) {
            0, 2 -> {// 隐藏加载框
                hideLoadingView()
            }
            else -> hideLoadingView()
        }
        when (status.state) {
            0, 2 -> {
                if (status.data is MaterialItem) {
                    Axis.getService(MaterialEditService::class.java)?.start(context, status.data as MaterialItem)
                } else {
                    ToastUtils.show(status.reason)
                }
            }
        }
    }

    /**
     * Runs as the granted callback of the permission request and repeats the granted branch of
     * downloadMaterialWithPermission.
     */
    private fun downloadComponentMaterial(makeId:String) {
        val service = Axis.getService(ComponentDownloadService::class.java)
        service?.setDefaultSaveRootPath(AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath)
        itemViewModel.requestTemplateConfig(makeId)
    }

    /**
     * Keeps the dialog for reuse by showSaveProgress, and swallows exceptions thrown by dismiss.
     */
    fun dismissSaveProgressDialog() {
        if (saveProgressDialog == null || !saveProgressDialog!!.isShowing) {
            return
        }
        try {
            saveProgressDialog?.dismiss()
        } catch (anie: Exception) {
        }
    }

    /**
     * Called from the dialog's cancel listener: it closes the dialog, informs the user, and
     * cancels the download in the model.
     */
    private fun onSaveDialogCancel(dlgInterface: DialogInterface) {
        dismissSaveProgressDialog()
        ToastUtil.showInfo(R.string.str_app_cancel_generate)
        itemViewModel.cancelDownload()
    }

    /**
     * Clears the field after dismissing so showProgressDialog builds a new dialog; a dialog that
     * is not showing keeps its reference.
     */
    fun dismissDownloadProgressDialog() {
        if (downloadProgressDialog != null && downloadProgressDialog!!.isShowing()) {
            try {
                downloadProgressDialog?.dismiss()
            } catch (anie: Exception) {
            }
            downloadProgressDialog = null
        }
    }

    /**
     * Reports only when the activity-level entry source is enter_from_popular. A missing id is
     * sent as 0, and missing material fields as empty strings.
     */
    fun reportVideoPlay(time: Int) {
        if (videoPreviewViewModel.mEnterFrom == "enter_from_popular") {
            // 只有从热门来的时候，再进行上报
            GourdLog.info( "VideoPreviewItemFragment" + "reportVideoPlay")
            itemViewModel.reportPlay(time, momentWrap?.lMomId?:0L, momentWrap?.sMaterialId?:"", momentWrap?.sMaterialType ?: "")
        }
    }


    /**
     * 设置背景
     */
    private fun showCover(nameCache: String?, url: String?) {
        // The cover URL is preferred, falling back to the video URL; bindMoment passes them in
        // that order.
        if (isHidden || momentWrap == null) {
            return
        }

        //优先使用封面地址
        vodPlayerView.addCoverView(createCoverView(if (!TextUtils.isEmpty(url)) url else nameCache))

    }

    /**
     * 创建封面对应得VIew
     *
     * @param cacheCoverName
     * @return
     */
    private fun createCoverView(cacheCoverName: String?): ImageView {
        // Sized like the player box from initView, or the full screen when that box is missing,
        // centered and center-cropped. A null source leaves the image view blank.
        val imageView = ImageView(activity)
        val params = RelativeLayout.LayoutParams(
            if (vodLayoutParams != null) vodLayoutParams!!.width else DensityUtil.screenWidth(),
            if (vodLayoutParams != null) vodLayoutParams!!.height else DensityUtil.screenHeight()
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = params
        if (cacheCoverName != null) {
            ImageLoader.with(this).load(imageView, cacheCoverName, R.drawable.default_cover_bg_no_corner)
        }
        return imageView
    }

    /**
     * 显示新模板重下弹窗
     */
    fun showProgressDialog() {
        // Creates the dialog whenever the field is null, resets the bar to 0, and calls show on
        // every call.
        activity ?: return
        if (downloadProgressDialog == null) {
            downloadProgressDialog = Axis.getService(MaterialEditService::class.java)
                ?.createDownloadProgressDialog(activity, AdIdsProvider.ids()?.materialEditDownloadAdId)
            downloadProgressDialog?.setCanceledOnTouchOutside(false)
        }
        (downloadProgressDialog as? ProgressView)?.setProgress(0)
        downloadProgressDialog?.setOnCancelListener { di ->
            onProgressDialogCancel(di)
        }
        (downloadProgressDialog)?.show()
    }

    /**
     * Keeps the larger of the current and new progress so the bar never moves back; 40 followed by
     * 35 stays at 40.
     */
    fun updateDownloadProgress(progress: Int) {
        if (downloadProgressDialog != null && downloadProgressDialog!!.isShowing) {
            activity ?:return
            if(!isAdded) {
                return
            }
            (downloadProgressDialog as? ProgressView)?.let {
                it.setProgress(Math.max(it.getProgress(), progress))
            }
        }
    }

    /**
     * Called from the dialog's cancel listener: it dismisses the dialog and asks the model to
     * cancel its tasks.
     */
    private fun onProgressDialogCancel(dlgInterface: DialogInterface) {
        dismissDownloadProgressDialog()
        itemViewModel.cancelTasks()
    }

    /**
     * With storage permission, it sets the cache root .materialComponent and requests the template
     * config right away. Otherwise it requests permission with code 111, running
     * downloadComponentMaterial on grant and onStoragePermissionDenied on denial.
     */
    fun downloadMaterialWithPermission(makeId:String) {
        if (isStoragePermissionGranted()) {
            val service = Axis.getService(ComponentDownloadService::class.java)
            service?.setDefaultSaveRootPath(AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath)
            itemViewModel.requestTemplateConfig(makeId)
        } else {
            requestStoragePermission(111, {
                downloadComponentMaterial(makeId)
            }, {
                onStoragePermissionDenied()
            })
        }
    }

    fun onStoragePermissionDenied(){}

    /**
     * Handles only successful picker results for request code 880; a null or empty result ends
     * here. Media without a path are skipped, and the remaining path and resource-type pairs go to
     * the template maker with the component loaded earlier, so getLoadedComponent must still hold
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 880) {
                val medias = Axis.getService(IMediaPicker::class.java)?.parseImageResults(
                    880,
                    resultCode, data
                )
                medias ?: return
                if(medias.isEmpty()) {
                    return
                }
                val conf = itemViewModel.getLoadedComponent()?.first
                val templateList = itemViewModel.getLoadedComponent()?.second
                activity?.let { act ->
                    conf?.let { data ->
                        templateList?.let {
                            val path = arrayListOf<Pair<String, Int>>()
                            for(media in medias) {
                                if(media != null && media.uri != null && !TextUtils.isEmpty(media.uri.path)) {
                                    path.add(Pair(media.uri.path!!, media.resourceType))
                                }
                            }
                            Axis.getService(TemplateService::class.java)?.launchTemplateMakerWithSame(
                                act,
                                data,
                                it,
                                path
                            )
                        }
                    }
                }
            }
        }
    }

}
