/*
 * Shows a finished custom-template video and lets the user save it, post it, share it or set it as
 * a live wallpaper. On startup initData reads the CustomTmpPostParam extra, adds the result
 * fragment to headerFl and starts saveToDICM on an IO task. That save sets the saved and savedPath
 * fields, which the wallpaper button checks later. Posting goes through CustomServiceViewModel,
 * whose resultLiveData drives a progress dialog until a success or failure code arrives. The
 * wallpaper flow crops the saved video through the media picker with request code 888, then
 * applies the crop in onActivityResult; when WallpaperFileHelper.isAndroidTen() is true, it first
 * inserts the crop into the media store on a background thread.
 */
package com.dralavo.templatemaker.post

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.utils.MediaStoreHelper
import com.ai.wallpaper.WallpaperService
import com.bi.basesdk.util.ScreenUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.permission.PermissionHelper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import com.dralavo.templatemaker.CustomTmpResultShareHelper
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.config.BasicConfig
import kotlinx.android.synthetic.main.pro_activity_edit_result.*
import share.ShareData.ShareStatusInfo
import statistics.StatisticsManager
import media.WallpaperFileHelper
import tv.athena.core.axis.Axis
import tv.athena.util.common.FileUtils
import kotlinx.coroutines.Dispatchers
import tv.athena.util.taskexecutor.create
import java.io.File
import java.io.IOException

class CustomTmpResultActivity : BizBaseActivity() {

    /**
     * Comes from MaterialEditService in initData and is force-unwrapped there, so that service
     * must be registered. onActivityResult forwards every result to it.
     */
    var resultFragment: Fragment? = null

    /**
     * Created by the first showPostProgress call and reused for later posts. It is null until the
     * user first posts.
     */
    var progressDialog: CommonProgressDialog? = null

    /**
     * 是否已经保存 file
     * 保存只执行一次
     */
    private var saved = false

    /**
     * 返回被保存的地址
     */
    private var savedPath: String? = null

    /**
     * Built in initView. The calls in initData go through ?., so they do nothing while this is
     * still null.
     */
    private var shareHelper: CustomTmpResultShareHelper? = null

    /**
     * Null when the launching intent carries no extra under "video_local_path". Every reader
     * null-checks it.
     */
    private var postParam: CustomTmpPostParam? = null
    private val viewModel by lazy { ViewModelProviders.of(this).get(CustomServiceViewModel::class.java) }
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private val stayInTTReceiver = StayInTTReceiver()

    // wallpaper
    private var cropResultPath: String? = null

    companion object {
        @JvmStatic
        fun start(context: Context, postParam: CustomTmpPostParam) {
            // The whole parcelable parameter travels under the key "video_local_path". initData
            // reads it back with the same key, so both sides must change together.
            context.startActivity(
                Intent(context, CustomTmpResultActivity::class.java)
                    .putExtra("video_local_path", postParam)
            )
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        postParam = intent.getParcelableExtra("video_local_path")
        shareHelper?.setShareVideoPath(postParam?.effectResultVideoPath)
        shareHelper?.setBgVideoId(postParam?.bgVideoId)

        resultFragment = Axis.getService(MaterialEditService::class.java)
            ?.getMaterialLocalVideoResultFragment(null, postParam?.effectResultVideoPath)
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        supportFragmentManager.beginTransaction().add(R.id.headerFl, resultFragment!!).commitAllowingStateLoss()
        // The save copies or inserts files, so it runs on Dispatchers.IO. Its failure toast is
        // posted back to the main thread by dicmSaveFail.
        create { saveToDICM() }.setTaskContext(Dispatchers.IO).start()
    }

    override fun initListener() {
        super.initListener()
        setShareListener()
        // uiEvent carries share status for onShareResult. resultLiveData carries post progress and
        // result codes for onPostResult.
        viewModel.uiEvent.observe(this, Observer { onShareResult(it) })
        viewModel.resultLiveData.observe(this, Observer { onPostResult(it) })
        postTv.setOnClickListener { onPostClick(it) }
        wallpaperTv.setOnClickListener { onWallpaperClick(it) }
    }

    private fun onWallpaperClick(view: View?) {
        val hashMap: HashMap<String, String> = HashMap()
        // If LoginService is absent, the safe call yields null, and toString turns it into the
        // text "null" for the uid field.
        hashMap["uid"] = Axis.getService(LoginService::class.java)?.uid.toString() + ""
        hashMap["country"] = Axis.getService(CommonService::class.java)?.country ?: ""
        hashMap["from"] = "custom_template"
        StatisticsManager.getInstance().reportEvent("VideoLiveWallpaperClick", "", hashMap)
        // The wallpaper needs a successful saveToDICM and a file that still exists. isEmpty is
        // checked first, so savedPath!! is reached only when the path is non-empty.
        if (TextUtils.isEmpty(savedPath) || !saved || !File(savedPath!!).exists()) {
            ToastUtil.showToast(R.string.str_live_wallpaper_fail)
            return
        }
        savedPath?.let {
            cropVideo(it)
        }
    }


    private fun onPostClick(view: View?) {
        postParam?.also {
            StatisticsManager.getInstance().onEvent("CustomTmpResultPostClick")
            // Login is demanded only when LoginService exists and reports isLogin false, and the
            // tourist flag is off. A missing LoginService skips straight to posting.
            if ((Axis.getService(LoginService::class.java)?.isLogin == false) && !isTouristsShow()) {
                Axis.getService(LoginService::class.java)?.gotoLogin(this, "custom_tmp_result")
            } else {
                // Posts a new CustomTmpPostParam built from these five fields rather than the
                // received instance, then opens the progress dialog at 0.
                viewModel.startPost(
                    CustomTmpPostParam(
                        config = it.config, bgVideoId = it.bgVideoId, minVersion = it.minVersion,
                        bgVideoLocalPath = it.bgVideoLocalPath, effectResultVideoPath = it.effectResultVideoPath
                    )
                )
                showPostProgress()
            }

        }
    }

    /**
     * 上传监听
     */
    private fun onPostResult(result: CustomTmpPostResult?) {
        // Code 1 is success, 3 and 4 report progress, 2 only logs, and the listed negatives fail.
        // Any other code, or a null result, matches no branch. For example, customTmpPostProgress
        // 0.42 gives a dialog progress of 42.
        when (result?.resultCode) {
            1 -> {
                onUpdatePostProgressDialog(100)
                ToastUtil.showSuccessToast(R.string.material_video_post_success)
                postTv.setText(R.string.str_app_had_post_video)
                //button
                postTv.isEnabled = false
                dismissPostProgressDialog()
                result.momentWrap
                //统计数据
                StatisticsManager.getInstance().onEvent("CustomTmpResultPostSuccess")
            }
            -5 -> {
                GourdLog.debug("ResultCode.ERROR_BG_VIDEO_ID")
                showPostFail(result.resultCode)
                dismissPostProgressDialog()
            }
            3,
            4 -> {
                onUpdatePostProgressDialog((result.customTmpPostProgress * 100).toInt())
            }
            2 -> {
                GourdLog.debug("ResultCode.WAIT_BG_VIDEO_ID")
            }
            -1,
            -3,
            -7,
            -9,
            -11 -> {
                showPostFail(result.resultCode)
                dismissPostProgressDialog()
            }
        }
        // This runs for every update whose code is not 1, including the progress codes 2, 3 and 4
        // and a null result.
        if (result?.resultCode != 1) {
            val map = HashMap<String, String>()
            map["errorCode"] = result?.resultCode.toString()
            StatisticsManager.getInstance().onEvent("CustomTmpResultPostFail")
        }
    }

    private fun showPostFail(resultCode: Int) = ToastUtil.showToast(R.string.material_video_post_fail)

    fun dismissPostProgressDialog() {
        // Exceptions from dismiss are swallowed, so a dialog whose window is already gone does not
        // crash the activity.
        if (progressDialog != null && progressDialog!!.isShowing) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    fun onUpdatePostProgressDialog(progress: Int) {
        // Progress sent before showPostProgress, after a dismiss, or after destruction is dropped.
        if (progressDialog != null && progressDialog!!.isShowing && !isDestroyed) {
            progressDialog!!.progress = progress
        }
    }


    private fun showPostProgress() {
        if (progressDialog == null) {
            // Touches outside the dialog do not close it. The back key still cancels it, which
            // runs onProgressCancel.
            progressDialog = CommonProgressDialog(this).also {
                it.setCanceledOnTouchOutside(false)
            }
        }
        progressDialog?.also {
            it.setMessage("Posting")
            // The dialog is reused, so its progress is reset for each new post.
            it.progress = 0
            it.setOnCancelListener { dialog -> onProgressCancel(dialog) }
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun onProgressCancel(dialog: DialogInterface?) {
        dismissPostProgressDialog()
        ToastUtil.showTextToast("canceled~")
        // Besides closing the dialog, the cancel asks the view model to stop the upload.
        viewModel.cancelPost()
    }


    private fun setShareListener() {
        shareHelper?.setShareClickListener() { v -> onShareClick(v) }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView.setTitle("Save & Share")
        initToolbar(toolbarView)
        // The wallpaper button shows only when the videoWallpaper A/B flag is 1. isWallpaperShow
        // force-unwraps ABTestService.
        wallpaperTv.visibility = if (isWallpaperShow()) View.VISIBLE else View.GONE
        shareHelper = CustomTmpResultShareHelper(this).also {
            it.setRecyclerView(share_recycler)
            it.initViewAndData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.pro_activity_edit_result
    }

    /**
     * wallpaper
     */
    fun cropVideo(srcVideoPath: String) {
        val wallpaperService = Axis.getService(WallpaperService::class.java)
        val wh = wallpaperService?.getVideoOptionWH(
            ScreenUtil.getInstance().getScreenWidth(),
            ScreenUtil.getInstance().getScreenHeight()
        )
        // Fallback crop size when the service gives no usable size
        var finalW = 554
        var finalH = 960
        // The service size is used only when it has at least two entries, and each null entry
        // falls back on its own. For example, [720, null] gives 720x960.
        if (wh != null && wh.size > 1) {
            finalW = wh[0] ?: finalW
            finalH = wh[1] ?: finalH
        }
        GourdLog.info(" VideoShareSetWallpaper crop final w = $finalW, h = $finalH")

        // Kept in a field because onActivityResult needs this path after the cropper returns.
        cropResultPath = getCropResultPath(srcVideoPath)
        // Request code 888 links this launch to the branch in onActivityResult.
        Axis.getService(IMediaPicker::class.java)
            ?.startVideoCropperForResult(
                this, srcVideoPath,
                cropResultPath,
                2000L, 30000L, finalW, finalH, 0, 3, 888
            )
    }

    private fun getCropResultPath(srcPath: String?): String {
        // An empty source gives an empty result path.
        if (TextUtils.isEmpty(srcPath)) {
            return ""
        }
        return if (!WallpaperFileHelper.isAndroidTen()) {
            (AppCacheFileUtil.getCacheDir(".wallpaperVideo").absolutePath
                    + System.currentTimeMillis() + ".mp4")
        } else {
            // If the "temp" cache directory is missing and cannot be created, the file goes into
            // the app's filesDir instead.
            var dir: File? = null
            dir = AppCacheFileUtil.getCacheDir("temp")
            if (!dir.exists() && !dir.mkdirs()) {
                dir = RuntimeContext.getApplicationContext().filesDir
            }
            File(dir, System.currentTimeMillis().toString() + ".mp4").absolutePath
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on so the hosted fragment sees results for requests it started.
        resultFragment?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888) {
            val cropFile = Axis.getService(IMediaPicker::class.java)?.parseVideoCropResult(requestCode, resultCode, data)
            // A null crop file, or an activity already destroyed, leaves the wallpaper unchanged.
            if (cropFile != null && !isDestroyed) {
                // Without the isAndroidTen condition, the crop path goes straight to the service.
                // With it, the crop is first inserted into the media store.
                if (!WallpaperFileHelper.isAndroidTen()) {
                    cropResultPath?.let { path ->
                        Axis.getService(WallpaperService::class.java)?.setVideoWallpaper(this, path, 0f)
                    }
                } else {
                    Axis.getService(WallpaperService::class.java)?.also { wallpaperService -> andTenSetWallpaper(wallpaperService) }
                }
            }
        }
    }

    fun isWallpaperShow() = Axis.getService(ABTestService::class.java)!!.curAbInfo.videoWallpaper == 1
    fun isTouristsShow(): Boolean {
        // Guest posting needs postMoment equal to 1 and no logged-in user. A missing LoginService
        // counts as not logged in.
        return (Axis.getService(ABTestService::class.java)?.curAbInfo?.postMoment == 1
                && !(Axis.getService(LoginService::class.java)?.isLogin ?: false))
    }

    /**
     * 1、生成壁纸数据
     * 2、设置壁纸
     */
    fun andTenSetWallpaper(wallpaperService: WallpaperService) {
        // An empty crop path does nothing and shows no loading view.
        if (!TextUtils.isEmpty(cropResultPath)) {
            showLoadingView()
            ThreadUtils.runInBackground {
                prepareWallpaperVideo(wallpaperService)
            }
        }
    }

    private fun prepareWallpaperVideo(wallpaperService: WallpaperService) {
        // The media store insert runs on a background thread. Its Uri is handed back to the main
        // thread, where the wallpaper is set on this activity.
        val wallpaperFileUri = WallpaperFileHelper.insertVideo(cropResultPath, File(cropResultPath).name, ".wallpaperVideo")
        ThreadUtils.runOnMainThread {
            applyVideoWallpaper(wallpaperFileUri, wallpaperService)
        }
    }

    private fun applyVideoWallpaper(wallpaperFileUri: Uri?, wallpaperService: WallpaperService) {
        hideLoadingView()
        // The inserted Uri is preferred. When the insert returns null, the raw crop path is used
        // instead.
        if (wallpaperFileUri != null) {
            wallpaperService.setVideoWallpaper(this, wallpaperFileUri.toString(), 0f)
        } else {
            wallpaperService.setVideoWallpaper(this, cropResultPath!!, 0f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver(stayInTTReceiver, StayInTTReceiver.createIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stayInTTReceiver)
    }

    /**
     * 分享点击处理
     */
    private fun onShareClick(view: View?) {
        // Turns the tag on the clicked view into a lowercase-style label for statistics, for
        // example "WhatsApp" becomes "whatsApp". An unknown or missing tag gives "".
        var shareType = view?.tag as? String ?: ""
        shareType = when (shareType) {
            "Tiktok" -> {
                "tictok"
            }
            "WhatsApp" -> {
                "whatsApp"
            }
            "Facebook" -> {
                "facebook"
            }
            "Messenger" -> {
                "messenger"
            }
            "Instagram" -> {
                "instagram"
            }
            "Other" -> {
                "other"
            }
            else -> {
                ""
            }
        }
        val map = HashMap<String, String>()
        // With no postParam, the bgVideoId field is sent as empty text.
        map["bgVideoId"] = if (postParam == null) "" else postParam!!.bgVideoId.toString()
        map["from"] = shareType
        StatisticsManager.getInstance().reportEvent("TmpResultShareClick", "", map)
    }

    private fun onShareResult(it: ShareStatusInfo?) {
        // The loading view is hidden on every share event. Share text goes out only when text
        // exists, as the title and text joined by a space.
        hideLoadingView()
        if (it?.getText() != null) {
            shareHelper?.handleShareText("${it.getTitle()} ${it.getText()}")
        }
    }

    private fun saveToDICM() {
        // Without permission the call returns after requesting it with code 925.
        // onRequestPermissionsResult runs the save again once permission is granted.
        if (!PermissionHelper.checkAndRequest(this, 925)) {
            return
        }
        if (!WallpaperFileHelper.isAndroidTen()) {
            val dirResultVideo = AppCacheFileUtil.getCacheDir("result_video")
            val srcPath = postParam?.effectResultVideoPath
            // Any missing piece fails the save: no source path, a source file that does not exist,
            // or a missing "result_video" cache directory.
            if (srcPath == null || !File(srcPath).exists() || dirResultVideo == null || !dirResultVideo.exists()) {
                dicmSaveFail()
                return
            }
            // The saved guard stops a second run, such as the one after a permission grant, from
            // making a second copy.
            if (!saved) {
                val fileName = BasicConfig.getVideoFilenName()
                val desFile = File(dirResultVideo, fileName)
                try {
                    val saveSuc = FileUtils.copyFile(srcPath, desFile.absolutePath)
                    // A false return from copyFile leaves saved false and savedPath null, so the
                    // wallpaper button keeps refusing.
                    if (saveSuc) {
                        MediaStoreHelper.addMediaToGallery(RuntimeContext.getApplicationContext(), desFile)
                        saved = true
                        savedPath = desFile.absolutePath
                    }
                } catch (e: IOException) {
                    // The copy failure is printed, recorded in Crashlytics and reported to the
                    // user with a toast.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    saved = false
                    dicmSaveFail()
                }
            }

        } else {
            // In this branch no copy is made. savedPath points at the source video itself.
            savedPath = postParam?.effectResultVideoPath
            if (!WallpaperFileHelper.isFileExists(savedPath)) {
                dicmSaveFail()
                return
            }
            if (!saved) {
                if (TextUtils.isEmpty(savedPath)) {
                    return
                }
                // saved is set before the insert, and the result of insertVideo is not checked.
                saved = true

                WallpaperFileHelper.insertVideo(savedPath, File(savedPath).name, "result_image")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The save is retried only when every requested permission was granted.
        if (requestCode == 925 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            create { saveToDICM() }.setTaskContext(Dispatchers.IO).start()
        }
    }

    private fun dicmSaveFail() {
        // dicmSaveFail is called from the IO task, so the toast is posted to the main handler.
        ThreadUtils.getMainHandler().post(Runnable {
            showDicmSaveFailToast()
        })
    }

    private fun showDicmSaveFailToast() {
        ToastUtil.showToast(R.string.str_save_video_fail)
    }

}
