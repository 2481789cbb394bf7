/*
 * Shows a bottom-sheet menu of actions for one video: share it to a chosen app, copy its link,
 * save it, delete or report it, or set it as a live wallpaper. The host calls showShareDialog,
 * which puts the source and the moment in the arguments. onCreate reads them and hands the moment
 * to VideoShareBottomViewModel. initView then checks which target apps are installed and decides
 * which rows to show. initListener subscribes to the view model's LiveData streams, and clicks
 * start work in the view model. Downloaded files come back through the download-status stream into
 * handleShareAction, and the wallpaper path goes save result, then startVideoCrop, then
 * onActivityResult, then the wallpaper service.
 */
package com.ai.fly.video.share

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ShareService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseDialogFragment
import com.ai.fly.share.TikTokShareUtils
import com.ai.fly.video.R
import com.ai.fly.view.CommonDialog
import com.ai.wallpaper.WallpaperService
import com.bi.basesdk.util.ScreenUtil
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.util.DimenConverter
import event.MomentRemoveEvent
import event.SelectedMomentEvent
import network.NetworkChecker
import org.greenrobot.eventbus.EventBus
import statistics.StatisticsManager
import share.ShareData
import tv.athena.core.axis.Axis
import wallpaper.WallpaperFileUtils
import java.io.File

/**
 * Bottom sheet whose state lives partly in its own fields (install flags, videoPath, dialogs) and
 * partly in viewModel, which holds the moment and the current shareType that the observers read.
 */
class VideoShareBottomDialogFragment : BizBaseDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Does nothing when moment is null, so callers never get a sheet without a video; the two
         * argument keys must match the ones onCreate reads.
         */
        @JvmStatic
        fun showShareDialog(fragmentManager: FragmentManager, fromSource: String, moment: MomentWrap?) {
            // Inside apply, moment is the non-null receiver, and it is stored as a Serializable so
            // it survives fragment recreation.
            moment?.apply {
                val fragment = VideoShareBottomDialogFragment()
                val arg = Bundle()
                arg.putString(
                    "key_preview_source",
                    fromSource
                )
                arg.putSerializable("key_moment", moment)
                fragment.arguments = arg
                // 展示弹窗
                fragment.show(fragmentManager, "VideoShareBottomDialogFragment")
            }
        }
    }

    /**
     * True for the user's own moment or a local one; it decides whether the delete row or the
     * report row is shown, never both.
     */
    private var isOwner = false
    /**
     * Mirrors viewModel.isVideoWallpaperEnabled() at initView time and only controls whether the
     * wallpaper row is visible.
     */
    private var canSetWallpaper = false
    var moment: MomentWrap? = null
    /**
     * Last value from viewModel.shareStatus; buildShareText reads it, so before the first emission
     * shares carry no text.
     */
    private var shareInfo: ShareData.ShareStatusInfo? = null
    /**
     * Output file of the video cropper, set in startVideoCrop before the cropper starts and read
     * back in onActivityResult and cropVideoWallpaper.
     */
    private var videoPath: String? = null
    /**
     * Created lazily by showSaveProgress and reused across downloads; onDestroy dismisses it so it
     * does not outlive the fragment.
     */
    private var saveProgressDialog: CommonProgressDialog? = null

    /**
     * Built once by showLoadingDialog and set back to null by its onDismiss callback, so the next
     * call builds a fresh one.
     */
    private var loadingDialog: ProgressLoadingDialog? = null

    private var shareAdapter: VideoShareAdapter? = null

    private lateinit var viewModel: VideoShareBottomViewModel

    /**
     * These start as true and are replaced in initView by the install checks; the item click
     * handler reads them to allow the share or to show a "not installed" toast.
     */
    var hasFacebook = true
    var hasInstagram = true
    var hasWhatsapp = true
    var hasMessenger = true
    var hasTiktok = true


    /**
     * Tag for the screen that opened the sheet; it is sent with every statistics event, and
     * reportShare compares it with "enter_from_popular".
     */
    var sourceFrom: String = "none"

    /**
     * Arguments are read here rather than in initView so that moment is already set in the view
     * model before any isOwnMoment or isLocalMoment call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VideoShareBottomViewModel::class.java)
        arguments?.apply {
            sourceFrom = this.getString("key_preview_source") ?: "none"
            // A missing key gives null, so every later use of moment is null-safe, and stats fall
            // back to a videoId of 0.
            moment = this.getSerializable("key_moment") as MomentWrap?
        }
        // 隐藏标题分割线
        val titleDividerId = resources.getIdentifier("android:id/titleDivider", null, null)
        dialog?.findViewById<View>(titleDividerId)?.setBackgroundColor(Color.TRANSPARENT)
        viewModel.moment = moment
    }

    /**
     * Keeps the platform dialog but pins its window to the bottom with the slide animation style
     * and a transparent background, so the layout's own shape shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        window?.apply {
            // 底部显示
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogAnimation)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    /**
     * The width and height are set here, after the dialog's content exists, so the sheet spans the
     * full screen width and only grows as tall as its rows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = this.dialog ?: return
        val window = dialog.window
        window?.apply {
            // MATCH_PARENT width with WRAP_CONTENT height; without it the dialog would use the
            // default narrower dialog width.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.layout_video_share_bottom_dialog
    }

    /**
     * Install checks run first because the click listener later trusts the has* flags and does not
     * check again while the sheet is open.
     */
    override fun initView(savedInstanceState: Bundle?) {
        checkFacebookInstalled()
        checkInstagramInstalled()
        checkWhatsappInstalled()
        checkMessengerInstalled()
        checkTiktokInstalled()
        // Local moments count as owned, so a local video shows delete instead of report.
        isOwner = viewModel.isOwnMoment() || viewModel.isLocalMoment()
        canSetWallpaper = viewModel.isVideoWallpaperEnabled()

        requireView().findViewById<LinearLayout>(R.id.deleteVideo).visibility =
            if (isOwner) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.reportVideo).visibility =
            if (!isOwner) View.VISIBLE else View.GONE
        // Local moments have no shareable link, so the copy row is hidden; onClick also returns
        // early for them.
        requireView().findViewById<LinearLayout>(R.id.copyLinks).visibility =
            if (!viewModel.isLocalMoment()) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.wallpaperVideo).visibility =
            if (canSetWallpaper) View.VISIBLE else View.GONE

        shareAdapter = VideoShareAdapter(activity)
        val recycler = requireView().findViewById<RecyclerView>(R.id.shareRecycler)
        recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = shareAdapter
    }

    /**
     * Fills the horizontal share row with channel names from ShareService; the names are the same
     * strings the item click handler switches on.
     */
    override fun initData() {
        super.initData()
        val shareService = Axis.getService(ShareService::class.java)
        shareService?.apply {
            val shareList = this.getShareList(null)
            // When the uppercased country code is "IN", a mutable copy is made and "Tiktok" is
            // removed from it, leaving the service's list untouched; for example, [WhatsApp,
            // Tiktok, Other] becomes [WhatsApp, Other].
            if (Axis.getService(CommonService::class.java)?.getCountry()?.uppercase() == "IN") {
                val list = shareList.toMutableList()
                list.remove("Tiktok")
                shareAdapter?.setNewData(list)
            } else {
                shareAdapter?.setNewData(shareList)
            }

        }
    }

    /**
     * All five rows share onClick, and the observers are bound to this fragment's lifecycle, so
     * results that arrive after it is destroyed are dropped.
     */
    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.copyLinks).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.saveToDcim).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.deleteVideo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.reportVideo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.wallpaperVideo).setOnClickListener(this)
        // Any emission, success or not, hides the loading view before the share text source is
        // replaced.
        viewModel.shareStatus.observe(this) {
            hideLoadingView()
            shareInfo = it
        }
        // Drives the download progress dialog and hands the finished file to handleShareAction,
        // using the shareType the view model holds at that moment.
        viewModel.getDownloadStatus().observe(this) {
            it ?: return@observe

            when (it.status) {
                // Status 0 carries the downloaded file path in reason; a null reason closes the
                // dialog without any share.
                0 -> {
                    dismissSaveProgressDialog()
                    it.reason?.let { path ->
                        handleShareAction(
                            path,
                            viewModel.shareType
                        )
                    }
                }
                // Progress is a fraction scaled to a whole percent and truncated, for example
                // 0.456 becomes 45.
                1 -> {
                    val percent = (it.progress * 100).toInt()

                    onUpdateSaveProgressDialog(percent)

                }
                // Status 2 shows the error's message, or the generic retry text when there is no
                // error or no message.
                2 -> {
                    dismissSaveProgressDialog()
                    ToastUtil.showText(
                        it.error?.message ?: getString(R.string.str_video_download_fail_please_retry)
                    )
                }
                // Status 3 opens or reuses the progress dialog at 0 percent.
                3 -> {
                    showSaveProgress()
                }
            }
        }

        // Instagram-specific flow: status 1 shows the loading dialog with reason as its text, 0
        // hides it and passes reason as the path, and 2 hides it and toasts reason.
        viewModel.getShareInsStatus().observe(this) {
            it ?: return@observe
            when (it.status) {
                // A null reason is passed on as an empty string rather than skipped.
                0 -> {
                    hideLoadingDialog()
                    viewModel.shareToInstagramApp(activity, it.reason ?: "")
                }
                // The text only applies when the dialog is first built; a dialog that already
                // exists keeps its earlier message.
                1 -> {
                    showLoadingDialog(it.reason)
                }
                // The failure text comes from reason itself, not from a string resource.
                2 -> {
                    hideLoadingDialog()
                    ToastUtil.showText(
                        it.reason
                    )
                }
            }
        }


        // The pair holds a Boolean success flag first and a String path second; shareType decides
        // whether this is a plain save or the first step of setting a wallpaper.
        viewModel.getSaveResult().observe(this) {
            it ?: return@observe
            // 保存视频
            if (viewModel.shareType == 5) {
                // Type 5 only reports the outcome; nothing further happens with the path.
                if (it.first as Boolean) {
                    ToastUtil.showSuccess(R.string.str_save_success)
                } else {
                    ToastUtil.showError(R.string.str_save_image_fail)
                }
            } else if (viewModel.shareType == 17) {
                // Type 17 goes on to the cropper only when the save succeeded and returned a
                // non-empty path, and only while an activity is attached; a success with an empty
                // path is reported as a wallpaper failure.
                if (it.first as Boolean && !TextUtils.isEmpty(it.second as String?)) {
                    if (activity != null) {
                        startVideoCrop(it.second as String)
                    }
                } else {
                    ToastUtil.showError(R.string.str_live_wallpaper_fail)
                }

            }
        }
        // The Boolean reports whether copyShareLink succeeded; both outcomes only toast.
        viewModel.getLinkCopied().observe(this) {
            it ?: return@observe

            if (it) {
                ToastUtil.showSuccess(R.string.copy_links_tips)
            } else {
                ToastUtil.showError(R.string.str_share_fail)
            }
        }

        // Handles a tap on one share channel: it checks the network, checks that the app is
        // installed, logs statistics, asks the view model to share with the channel's type code,
        // and then records the channel with ShareService.
        shareAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->

            if (NetworkChecker.getNetworkType() == -1) {
                ToastUtil.showError(R.string.net_null)
            } else {
                // The adapter item is the channel name string; any name that matches no branch
                // below does nothing except the saveShareList call.
                val data = shareAdapter?.getItem(position)
                data?.apply {
                    // Every branch follows the same pattern: non-local moments log
                    // VideoPreviewShare and go through reportShare, and local ones log
                    // videoLookShare with shareToChannel given true and no moment.
                    when (data) {
                        "WhatsApp" -> {
                            // The flag comes from the install check in initView, so an app
                            // installed while the sheet is open is still treated as missing.
                            if (hasWhatsapp) {
                                // The statistics map is built the same way in each branch; only
                                // the shareType string and the event name differ.
                                if (!viewModel.isLocalMoment()) {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "whatsapp"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                    reportShare(moment, "whatsapp")
                                    shareToChannel("whatsapp", false, moment)
                                } else {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "whatsapp"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                    shareToChannel("whatsapp", true, null)
                                }
                                // The number passed to shareByType uses the same shareType
                                // numbering that handleShareAction switches on, for example 8 for
                                // WhatsApp.
                                viewModel.shareByType(8)
                            } else {
                                ToastUtil.showText(getString(R.string.str_whatsapp_is_not_installed))
                                // Returning from the lambda also skips saveShareList, so an app
                                // that is not installed is never recorded as used.
                                return@OnItemChildClickListener
                            }
                        }
                        "Facebook" -> {
                            if (hasFacebook) {
                                if (!viewModel.isLocalMoment()) {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "facebook"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                    reportShare(moment, "facebook")
                                    shareToChannel("facebook", false, moment)
                                } else {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "facebook"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                    shareToChannel("facebook", true, null)
                                }
                                viewModel.shareByType(6)
                            } else {
                                ToastUtil.showText(getString(R.string.str_facebook_is_not_installed))
                                return@OnItemChildClickListener
                            }
                        }
                        "Instagram" -> {
                            if (hasInstagram) {
                                if (!viewModel.isLocalMoment()) {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "instagram"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                    reportShare(moment, "instagram")
                                    shareToChannel("instagram", false, moment)
                                } else {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "instagram"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                    shareToChannel("instagram", true, null)
                                }
                                viewModel.shareByType(7)
                            } else {
                                ToastUtil.showText(getString(R.string.str_instagram_is_not_installed))
                                return@OnItemChildClickListener
                            }
                        }
                        "Messenger" -> {
                            if (hasMessenger) {
                                if (!viewModel.isLocalMoment()) {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "messenger"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                    reportShare(moment, "messenger")
                                    shareToChannel("messenger", false, moment)
                                } else {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "messenger"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                    shareToChannel("messenger", true, null)
                                }
                                viewModel.shareByType(9)
                            } else {
                                ToastUtil.showText(getString(R.string.str_messenger_is_not_installed))
                                return@OnItemChildClickListener
                            }
                        }
                        "Tiktok" -> {
                            if (hasTiktok) {
                                if (!viewModel.isLocalMoment()) {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "tiktok"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                    reportShare(moment, "tiktok")
                                    shareToChannel("tiktok", false, moment)
                                } else {
                                    val map = HashMap<String, String>()
                                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                    map["shareType"] = "tiktok"
                                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    map["sourceFrom"] = sourceFrom
                                    StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                    shareToChannel("tiktok", true, null)
                                }
                                viewModel.shareByType(11)
                            } else {
                                ToastUtil.showText(getString(R.string.str_tiktok_is_not_installed))
                                return@OnItemChildClickListener
                            }
                        }
                        "Other" -> {
                            // "Other" has no install check, because it targets any app rather than
                            // one package.
                            if (!viewModel.isLocalMoment()) {
                                val map = HashMap<String, String>()
                                map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                map["shareType"] = "others"
                                map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                map["sourceFrom"] = sourceFrom
                                StatisticsManager.getInstance().reportEvent("VideoPreviewShare", "content", map)
                                reportShare(moment, "others")
                                shareToChannel("others", false, moment)
                            } else {
                                val map = HashMap<String, String>()
                                map["videoId"] = (moment?.lMomId ?: 0L).toString()
                                map["shareType"] = "others"
                                map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                map["sourceFrom"] = sourceFrom
                                StatisticsManager.getInstance().reportEvent("videoLookShare", "content", map)
                                shareToChannel("others", true, null)
                            }
                            // 12 is the generic type, which handleShareAction routes to
                            // shareToOtherApp.
                            viewModel.shareByType(12)
                        }
                    }
                }
                // Runs for every channel tap that gets past the network check and was not stopped
                // by a missing app, with the tapped name.
                val shareService = Axis.getService(ShareService::class.java)
                shareService?.apply {
                    this.saveShareList(data)
                }
            }


        })
    }

    /**
     * The whole handler is blocked with the net_null error when NetworkChecker reports -1, even
     * for delete and report, which are otherwise local actions.
     */
    override fun onClick(view: View?) {
        if (NetworkChecker.getNetworkType() == -1) {
            ToastUtil.showError(R.string.net_null)
        } else {
            when (view?.id) {
                // The sheet closes before the local check, so tapping copy on a local moment just
                // closes it; the row is hidden for local moments anyway.
                R.id.copyLinks -> {
                    dismissAllowingStateLoss()
                    if (viewModel.isLocalMoment()) {
                        return
                    }
                    val map = HashMap<String, String>()
                    map["videoId"] = (moment?.lMomId ?: 0L).toString()
                    map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                    map["sourceFrom"] = sourceFrom
                    StatisticsManager.getInstance().reportEvent("VideoPreviewCopyLink", "content", map)
                    viewModel.copyShareLink()
                }
                R.id.saveToDcim -> {
                    // Remote moments go through the download flow as type 5, which ends in
                    // handleShareAction and saveToDcim; local moments are saved directly by
                    // saveMomentVideo.
                    if (!viewModel.isLocalMoment()) {
                        val map = HashMap<String, String>()
                        map["videoId"] = (moment?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("VideoPreviewSave", "content", map)
                        viewModel.shareByType(5)
                    } else {
                        val map = HashMap<String, String>()
                        map["videoId"] = (moment?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("videoLookSave", "content", map)
                        viewModel.saveMomentVideo()
                    }
                }
                // Both kinds of moment log a delete event, differing only in its name, before the
                // confirmation appears.
                R.id.deleteVideo -> {
                    if (!viewModel.isLocalMoment()) {
                        val map = HashMap<String, String>()
                        map["videoId"] = (moment?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("VideoPreviewDel", "content", map)
                    } else {
                        val map = HashMap<String, String>()
                        map["videoId"] = (moment?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("videoLookDel", "content", map)
                    }
                    // The confirmation is built with requireActivity, so it is shown while this
                    // fragment is still attached; the sheet is dismissed right after, and the
                    // confirm dialog stays on the activity.
                    showDeleteConfirm()
                    dismissAllowingStateLoss()
                }

                // Reporting is not done here: a SelectedMomentEvent carrying the moment is posted
                // on the default EventBus for a subscriber elsewhere.
                R.id.reportVideo -> {
                    dismissAllowingStateLoss()
                    EventBus.getDefault().post(SelectedMomentEvent(this.moment))
                }
                // The local event omits videoId, so only country and source are logged for local
                // moments.
                R.id.wallpaperVideo -> {
                    if (!viewModel.isLocalMoment()) {
                        val map = HashMap<String, String>()
                        map["videoId"] = (moment?.lMomId ?: 0L).toString()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("VideoPreviewWallpaperClick", "content", map)
                    } else {
                        val map = HashMap<String, String>()
                        map["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                        map["sourceFrom"] = sourceFrom
                        StatisticsManager.getInstance().reportEvent("VideoLookWallpaperClick", "content", map)

                    }
                    // Type 17 leads, after the download and save, to the save-result observer,
                    // which starts the cropper.
                    viewModel.shareByType(17)
                }
            }
        }
    }

    private fun recordMomentShare(channel: String, moment: MomentWrap) {
    }

    private fun recordChannelShare(channel: String) {
    }

    fun shareToChannel(channel: String, disableXXX: Boolean, moment: MomentWrap?) {
        moment?.let {
            if (!disableXXX) {
                recordMomentShare(channel, it)
            }
        }
        if (disableXXX) {
            recordChannelShare(channel)
        }
    }

    /**
     * 视频裁剪完成后设置动态壁纸
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1224 is the request code startVideoCrop passes to the cropper, so only cropper results
        // are handled here.
        if (requestCode == 1224) {
            val pathResult = Axis.getService(IMediaPicker::class.java)?.parseVideoCropResult(requestCode, resultCode, data)
            // The parsed crop result is used only as a success check; the wallpaper file is the
            // videoPath chosen before the cropper started. isAdded guards requireActivity below.
            if (pathResult != null && isAdded) {
                // With direct file paths the cropped file is given to the wallpaper service as is;
                // otherwise cropVideoWallpaper converts it to a content URI first.
                if (WallpaperFileUtils.useDirectFilePath()) {
                    val videoSetterService = Axis.getService(WallpaperService::class.java)
                    videoPath?.let {
                        videoSetterService?.setVideoWallpaper(requireActivity(), it, 0f)
                    }
                } else {
                    // When the wallpaper service is unavailable nothing happens and the crop
                    // result is dropped.
                    Axis.getService(WallpaperService::class.java)?.let {
                        cropVideoWallpaper(it)
                    }
                }
            }
        }
    }

    /**
     * Closing the progress dialog first stops a download dialog from staying on screen after the
     * fragment is gone.
     */
    override fun onDestroy() {
        dismissSaveProgressDialog()
        super.onDestroy()
    }

    /**
     * commitAllowingStateLoss lets the sheet be added even after the host has saved its state,
     * where a plain commit would throw; the added fragment may then be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft?.add(this, tag)
        ft?.commitAllowingStateLoss()
    }

    /**
     * Returns silently when there is no activity or it is finishing or destroyed, so no dialog is
     * shown on a dying window.
     */
    private fun showDeleteConfirm() {
        activity?.apply {
            if (this.isDestroyed || this.isFinishing) return
        } ?: let { return }

        // run makes the CommonDialog the receiver, so the setters and show apply to it.
        CommonDialog(requireActivity()).run {
            setCancelText(R.string.btn_cancel)
            setConfirmText(R.string.btn_ok)
            setMessageText(R.string.delete_video_dialog_msg)

            // which 0 is the cancel button and 1 the confirm button; only confirm posts the
            // removal.
            setOnButtonClickListener { dialog, which ->
                when (which) {
                    0 -> {
                        dialog.dismiss()
                    }
                    // The removal itself is left to a MomentRemoveEvent subscriber, which gets the
                    // local flag and the moment of the dismissed sheet.
                    1 -> {
                        dialog.dismiss()
                        EventBus.getDefault().post(MomentRemoveEvent(viewModel.isLocalMoment(), moment))
                    }
                }
            }

            show()
        }
    }

    /**
     * Does nothing when there is no activity or the fragment is detached, because the size is
     * converted from dp with that context.
     */
    private fun showLoadingDialog(msg: String?) {
        val context = activity
        if (context == null || isDetached) return

        // The dialog is created only once until it is dismissed, so repeated status 1 emissions
        // reuse it.
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.Builder()
                .width(DimenConverter.dip2px(context, 170f))
                .height(DimenConverter.dip2px(context, 100f))
                .text(msg)
                .indeterminate(true)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build()?.also {
                    it.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                        // Cancelling the dialog with back also stops the view model's watermark
                        // work.
                        override fun onCancel() {
                            viewModel.cancelWatermarkService()
                        }

                        // Clearing the field here is what lets the next call build a new dialog
                        // instead of showing a dismissed one.
                        override fun onDismiss() {
                            loadingDialog = null
                        }

                    })
                }
        }
        // Shows the dialog only when it is not yet added or not visible, so calling again while it
        // is visible does nothing.
        if (loadingDialog?.isAdded == false || loadingDialog?.isVisible == false) {
            loadingDialog?.show(this, "SharingDialog")
        }
    }
    /**
     * Converts videoPath to a content URI off the main thread, then sets the wallpaper on the UI
     * thread; an empty videoPath does nothing.
     */
    private fun cropVideoWallpaper(videoSetterService: WallpaperService) {
        if (!TextUtils.isEmpty(videoPath)) {
            showLoadingView()
            // The file name for the URI is taken from the last path segment of videoPath, and the
            // conversion targets the .wallpaperVideo location.
            ThreadUtils.runInBackground {
                val compatPath = WallpaperFileUtils.toContentUri(videoPath, File(videoPath).name, ".wallpaperVideo")

                ThreadUtils.runOnUiThread {
                    hideLoadingView()
                    // If conversion returns null, the raw file path is given to the wallpaper
                    // service instead.
                    if (compatPath != null) {
                        videoSetterService.setVideoWallpaper(
                            requireActivity(), compatPath.toString(), 0f
                        )
                    } else {
                        videoSetterService.setVideoWallpaper(requireActivity(), videoPath!!, 0f)
                    }
                }
            }
        }
    }

    /**
     * Each check stores a yes or no answer from PackageUtil for one fixed package name; TikTok
     * uses its own helper with the activity.
     */
    private fun checkFacebookInstalled() {
        hasFacebook = PackageUtil.isAppInstalled("com.facebook.katana", 0)
    }

    private fun checkInstagramInstalled() {
        hasInstagram = PackageUtil.isAppInstalled("com.instagram.android", 0)
    }

    private fun checkMessengerInstalled() {
        hasMessenger = PackageUtil.isAppInstalled("com.facebook.orca", 0)
    }

    private fun checkTiktokInstalled() {
        hasTiktok = TikTokShareUtils.isTikTokInstalled(activity)
    }

    /**
     * Only a dialog that is showing is dismissed, and any exception from dismiss is ignored, so
     * calling this from onDestroy or observers never throws.
     */
    fun dismissSaveProgressDialog() {
        if (saveProgressDialog?.isShowing == true) {
            // Dismissing can fail when the window is already gone; the error is swallowed.
            try {
                saveProgressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    private fun checkWhatsappInstalled() {
        hasWhatsapp = PackageUtil.isAppInstalled("com.whatsapp", 0)
    }

    /**
     * 裁剪视频，用于设置动态壁纸
     */
    private fun startVideoCrop(outPath: String) {
        // Asks the wallpaper service for a crop size based on the screen size, and uses it only
        // when it has at least two entries.
        val videoSetterService = Axis.getService(WallpaperService::class.java)
        val result = videoSetterService?.getVideoOptionWH(ScreenUtil.getInstance().getScreenWidth(), ScreenUtil.getInstance().getScreenHeight())
        // A missing or short result, or a null entry, falls back to 554 by 960; for example [720,
        // null] gives w = 720 and h = 960, and [720] gives 554 by 960.
        val w = if (result != null && result.size > 1) {
            result[0] ?: 554
        } else {
            554
        }

        val h = if (result != null && result.size > 1) {
            result[1] ?: 960
        } else {
            960
        }
        GourdLog.info(" VideoShareSetWallpaper crop final w = $w, h = $h")

        // videoPath must be set before the cropper starts, since onActivityResult reads it to know
        // which file to use as the wallpaper.
        videoPath = buildOutputPath(outPath)
        val mediaPicker = Axis.getService(IMediaPicker::class.java)
        // outPath is the saved video used as input and videoPath the cropped output, and 1224 is
        // the request code onActivityResult checks; the other numbers are passed through
        // unchanged.
        mediaPicker?.startVideoCropperForResult(this, outPath, videoPath, 2000, 30000, w, h, 0, 3, 1224)


    }
    /**
     * 根据分享类型处理下载完成的视频
     * 5 保存, 6 Facebook, 7 Instagram, 8 WhatsApp, 9 Messenger, 11 Tiktok, 12 其他, 17 动态壁纸
     */
    fun handleShareAction(filePath: String, shareType: Int) {
        // A path to a file that does not exist is logged and dropped, so no channel gets a missing
        // file.
        if (!File(filePath).exists()) {
            GourdLog.error("file is null")
            return
        }
        when (shareType) {
            // Types 17 and 5 both save to the gallery after the storage permission is granted,
            // with different request codes; the save-result observer then tells them apart by
            // shareType.
            17 -> {
                requestStoragePermission(889, {
                    viewModel.saveToDcim(filePath, sourceFrom)
                }, {
                    showPermissionDialog(getString(R.string.permission_storage))
                })
            }
            // If the permission is refused, a permission dialog is shown and nothing is saved.
            5 -> {
                requestStoragePermission(887, {
                    viewModel.saveToDcim(filePath, sourceFrom)
                }, {
                    showPermissionDialog(getString(R.string.permission_storage))
                })
            }
            // Only Facebook and WhatsApp get buildShareText, which may be null when there is no
            // share text; the other channels send the file alone.
            6 -> {
                viewModel.shareToFacebook(activity, filePath, buildShareText())
            }

            7 -> {
                viewModel.shareToInstagram(filePath)
            }

            11 -> {
                viewModel.shareToTikTok(activity, filePath)
            }

            8 -> {
                viewModel.shareToWhatsapp(activity, filePath, buildShareText())
            }
            9 -> {
                viewModel.shareToMessenger(activity, filePath)
            }
            12 -> {
                viewModel.shareToOtherApp(activity, filePath)
            }

        }
    }

    /**
     * hide keeps the instance, so onDismiss does not run and the next showLoadingDialog reuses it.
     */
    fun hideLoadingDialog() {
        loadingDialog?.hide()
    }

    /**
     * Progress is applied only while the dialog is showing and the fragment is added, so late
     * progress events after closing are ignored.
     */
    fun onUpdateSaveProgressDialog(percent: Int) {
        if (saveProgressDialog?.isShowing == true) {
            activity?.apply {
                if (isAdded) {
                    saveProgressDialog?.progress = percent
                }
            }
        }
    }

    /**
     * Returns at once without an activity; otherwise it reuses one dialog, resets it to 0 percent
     * and shows it if it is hidden.
     */
    fun showSaveProgress() {
        activity ?: return
        // Touching outside does not close the dialog, so only back or dismissSaveProgressDialog
        // ends it.
        if (saveProgressDialog == null) {
            saveProgressDialog = CommonProgressDialog(activity!!).apply {
                setCanceledOnTouchOutside(false)
            }
        }
        saveProgressDialog?.setMessage(R.string.loading)
        // The reset lets a second download start at 0 instead of at the last percent shown.
        saveProgressDialog?.progress = 0
        // Cancelling sets shareType to 0, which matches no branch in handleShareAction or the save
        // observer, and then cancels the download.
        saveProgressDialog?.setOnCancelListener {
            dismissSaveProgressDialog()
            ToastUtil.showInfo(R.string.str_app_cancel_generate)
            viewModel.shareType = 0
            viewModel.cancelDownload()
        }
        if (saveProgressDialog?.isShowing == false) {
            saveProgressDialog?.show()
        }
    }

    /**
     * Returns null when the share text is empty; otherwise it joins title and text with one space,
     * so a title "Hi" and text "Watch" give "Hi Watch".
     */
    private fun buildShareText(): String? {
        return if (TextUtils.isEmpty(shareInfo?.getText())) {
            null
        } else "${shareInfo?.getTitle()} ${shareInfo?.getText()}"
    }


    /**
     * Picks a unique .mp4 output path named after the current time in milliseconds, or returns an
     * empty string when the input path is empty.
     */
    private fun buildOutputPath(path: String?): String {
        // The input path is only checked for emptiness; its value never appears in the result.
        return if (TextUtils.isEmpty(path)) {
            ""
        } else {
            if (WallpaperFileUtils.useDirectFilePath()) {
                "${AppCacheFileUtil.getCacheDir(".wallpaperVideo").absolutePath}${System.currentTimeMillis()}.mp4"
            } else {
                // 目录创建失败时改用 files 目录
                var tempDir = AppCacheFileUtil.getCacheDir("temp")
                // When the temp cache dir is missing and cannot be created, the app's files dir is
                // used instead, so a path is always returned.
                if (!tempDir.exists()) {
                    val ret = tempDir.mkdirs()
                    if (!ret) {
                        tempDir = RuntimeContext.getApplicationContext().filesDir
                    }
                }
                "${File(tempDir, "${System.currentTimeMillis()}.mp4").absolutePath}"
            }
        }
    }

    /**
     * Sends the server-side share report only for sheets opened from the "enter_from_popular"
     * source; statistics events are logged for every source.
     */
    private fun reportShare(moment: MomentWrap?, shareType: String) {
        if ("enter_from_popular" == sourceFrom) {
            GourdLog.info("VideoShareBottomDialogFragmentreportVideoShare")
            viewModel.reportShare(moment, shareType)
        }
    }
}
