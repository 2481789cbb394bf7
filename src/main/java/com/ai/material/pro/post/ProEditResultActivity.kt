/*
 * Shows the finished effect video and saves a copy to the gallery on a background task. It also
 * offers posting, sharing and setting the video as a live wallpaper. initData reads the post
 * parameter, mounts a result fragment into headerFl and starts saveToDICM on the IO dispatcher.
 * The wallpaper button works only after that save has set hasSaved and saveFilePath. Posting goes
 * through ProEditPostViewModel, whose progress callback drives a progress dialog and whose
 * materialUploadResult decides the toast and button state. For wallpapers, cropVideo opens the
 * media picker cropper and onActivityResult passes the cropped file to WallpaperService.
 */
package com.ai.material.pro.post

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.utils.MediaStoreHelper
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.proeditorimpl.R
import com.ai.wallpaper.WallpaperService
import com.bi.basesdk.util.ScreenUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.permission.PermissionHelper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import media.WallpaperFileHelper
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.config.BasicConfig
import kotlinx.android.synthetic.main.pro_activity_edit_result.*
import tv.athena.core.axis.Axis
import tv.athena.util.common.FileUtils
import kotlinx.coroutines.Dispatchers
import tv.athena.util.taskexecutor.create
import statistics.StatisticsManager
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * 发送投稿后
 */
class ProEditResultActivity : BizBaseActivity() {
    /**
     * 壁纸视频好，裁剪后保存的路径
     */
    private var cropResultPath: String? = null
    /**
     * 该页面参数
     */
    private var postParam: ProMaterialPostParam? = null

    /**
     * Result fragment supplied by MaterialEditService and added into headerFl. onActivityResult
     * forwards every result to it so its own requests still complete.
     */
    private var headerFragment: Fragment? = null
    /**
     * Created in initView. Calls made through ?. while it is still null have no effect.
     */
    private var mShareHelper: ProEditResultShareHelper? = null
    /**
     * Created on the first post and reused afterwards. It is dismissed on a result, on cancel and
     * in onDestroy.
     */
    private var mPostProgressDialog: CommonProgressDialog? = null
    /**
     * Read only by getAfDp. A positive lMomId selects the moment preview link; otherwise the main
     * page link is used.
     */
    private var momentWrap: MomentWrap? = null
    private val stayInTTReceiver = StayInTTReceiver()

    /**
     * On Android 10 this points at the cache copy made by saveToDICM; on older versions it is the
     * original effect video path.
     */
    private var saveFilePath: String? = null //保存到相册路径
    /**
     * Set to true only after a save step has run. The wallpaper click checks it together with
     * saveFilePath and the file's existence.
     */
    private var hasSaved = false

    /**
     * Resolved on first use through ViewModelProvider, so the same instance is kept across
     * configuration changes.
     */
    private val viewModel: ProEditPostViewModel by lazy {
        ViewModelProvider(this)[ProEditPostViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.pro_activity_edit_result
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Null when the extra is missing. Later uses go through ?. or return early, so the post
        // click then does nothing.
        postParam = intent.getSerializableExtra(EXT_POST_PARAM) as ProMaterialPostParam?
        mShareHelper?.setShareVideoPath(postParam?.effectResultVideoPath)
        headerFragment = Axis.getService(MaterialEditService::class.java)
            ?.getMaterialLocalVideoResultFragment(null, postParam?.effectResultVideoPath)
        supportFragmentManager.beginTransaction()
            .add(R.id.headerFl, headerFragment!!)
            .commitAllowingStateLoss()

        // Runs off the main thread because the save may copy a whole video file. Failure toasts
        // are posted back to the main handler by dicmSaveFail.
        create {
            saveToDICM()
        }.setTaskContext(Dispatchers.IO).start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView.title = "Save & Share"

        initToolbar(toolbarView)

        // Hidden unless the AB flag videoWallpaper equals 1.
        wallpaperTv.isVisible = isWallpaperShow()
        mShareHelper = ProEditResultShareHelper(this)
        mShareHelper?.setRecyclerView(share_recycler)
        mShareHelper?.initViewAndData()
    }

    override fun initListener() {
        super.initListener()

        setShareListener()

        postTv.setOnClickListener {
            val param = postParam ?: return@setOnClickListener
            StatisticsManager.getInstance()
                .onEvent("ProEditResultPostClick") // 点击Post
            // A login is required unless isTouristsShow allows posting. If LoginService is absent,
            // isLogin() yields null, which is not false, so the post goes ahead.
            if (Axis.getService(LoginService::class.java)?.isLogin() == false && !isTouristsShow()) {
                Axis.getService(LoginService::class.java)?.gotoLogin(this, "custom_tmp_result")
            } else {
                showPostProgress()
                // Progress is a fraction where null counts as 0. For example, 0.42 becomes 42 in
                // the dialog.
                viewModel.uploadProEditMaterial(param) { progress ->
                    onUpdatePostProgressDialog(((progress ?: 0f) * 100).toInt())
                }
            }
        }
        wallpaperTv.setOnClickListener {
            val eventMap = HashMap<String, String>()
            eventMap["uid"] = "${Axis.getService(LoginService::class.java)?.uid}"
            eventMap["country"] = Axis.getService(CommonService::class.java)?.country ?: ""
            eventMap["from"] = "pro_custom_template"
            StatisticsManager.getInstance().onEvent("VideoLiveWallpaperClick", "", eventMap)
            // All three checks are needed: a failed or pending save leaves hasSaved false, and the
            // file may have been deleted since it was saved.
            if (!TextUtils.isEmpty(saveFilePath) && hasSaved && File(saveFilePath!!).exists()) {
                saveFilePath?.let {
                    cropVideo(it)
                }
            } else {
                ToastUtil.showToast(R.string.str_live_wallpaper_fail)
            }
        }

        viewModel.materialUploadResult.observe(this) {
            // A null result means the upload ended without a result object, so only the dialog is
            // closed.
            if (it == null) {
                dismissPostProgressDialog()
                return@observe
            }
            when (it.resultCode) {
                -55, -44, -33, -22, -11 -> {
                    showPostFail(it.resultCode)
                    dismissPostProgressDialog()
                }
                // 上传成功
                1 -> {
                    ToastUtil.showSuccessToast(R.string.material_video_post_success)
                    postTv.setText(R.string.str_app_had_post_video)
                    // Disabled after success so the same result cannot be posted twice from this
                    // screen.
                    postTv.isEnabled = false
                    dismissPostProgressDialog()
                }
                else -> {
                    ToastUtil.showToastMessage(it.tmpPostServerMsg)
                    dismissPostProgressDialog()
                }
            }
        }
    }

    private fun setShareListener() {
        mShareHelper?.setShareClickListener {
            // The platform name comes from the clicked view's tag. A null view or a non-String tag
            // gives "".
            val platform = it?.tag as? String ?: ""
            val eventMap = HashMap<String, String>()
            eventMap["id"] = postParam?.bid ?: ""
            eventMap["platform"] = platform
            eventMap["from"] = "pro_edit"
            StatisticsManager.getInstance().onEvent("MaterialShareBtnClick", "content", eventMap)
        }
    }

    private fun getAfDp(): String {
        // For example, an lMomId of 123 gives the preview link ending in videoId=123. A zero or
        // negative id, or a null wrap, falls back to the main link.
        val wrap = momentWrap
        return if (wrap != null && wrap.lMomId > 0L) {
            "afshare://app.example?action=moment/preview^videoId=" + wrap.lMomId
        } else {
            "afshare://app.example?action=main/main"
        }
    }

    private fun dismissPostProgressDialog() {
        // Exceptions from dismiss are swallowed, so calls from onDestroy or from a late result
        // cannot crash the activity.
        if (mPostProgressDialog != null && mPostProgressDialog!!.isShowing) {
            try {
                mPostProgressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    private fun onUpdatePostProgressDialog(progress: Int) {
        // Skipped when the dialog is not shown or the activity is destroyed, so late upload
        // callbacks are ignored.
        if (mPostProgressDialog != null && mPostProgressDialog!!.isShowing && !isDestroyed) {
            mPostProgressDialog?.progress = progress
        }
    }

    private fun showPostProgress() {
        if (mPostProgressDialog == null) {
            mPostProgressDialog = CommonProgressDialog(this).apply {
                setCanceledOnTouchOutside(false)
            }
        }
        mPostProgressDialog?.setMessage("Posting")
        // Touching outside does not cancel the dialog, but a cancel such as the back key closes it
        // and asks the view model to stop the post.
        mPostProgressDialog?.setOnCancelListener {
            dismissPostProgressDialog()
            ToastUtil.showTextToast("canceled~")
            viewModel.cancelPost()
        }
        if (mPostProgressDialog != null && !mPostProgressDialog!!.isShowing) {
            mPostProgressDialog!!.show()
        }
    }

    private fun showPostFail(code: Int) {
        ToastUtil.showToastMessage("${resources.getString(R.string.material_video_post_fail)} ($code)")
    }

    private fun isTouristsShow(): Boolean {
        // Defaults to -1 when the service or its AB info is missing, so guest posting then stays
        // off.
        val postMoment = Axis.getService(ABTestService::class.java)?.curAbInfo?.postMoment ?: -1
        // isLogin() != true also treats a null result as not logged in.
        return postMoment == 1 && Axis.getService(LoginService::class.java)?.isLogin() != true
    }

    /**
     * 保存视频到DCIM
     */
    private fun saveToDICM() {
        // Without storage permission the save is skipped without a toast, so hasSaved stays false
        // and the wallpaper button shows its failure toast until a granted permission reruns it.
        if (!PermissionHelper.checkStoragePermission(this, REQUEST_CODE_SD)) return

        // Android 10 path: the file is copied into the "result_video" cache directory under a
        // generated name, then registered with MediaStoreHelper. Older versions insert the
        // original file through WallpaperFileHelper.
        if (WallpaperFileHelper.isAndroidTen()) { // android 10
            val cacheDir = AppCacheFileUtil.getCacheDir("result_video") //临时目录
            val path = postParam?.effectResultVideoPath
            // A missing source file or cache directory only toasts a failure; hasSaved stays
            // false.
            if (path == null || !File(path).exists() || cacheDir == null || !cacheDir.exists()) {
                dicmSaveFail()
                return
            }
            // Checked after the existence checks, so a rerun from the permission result neither
            // copies again nor shows a toast once a save has succeeded.
            if (hasSaved) return
            val fileName = BasicConfig.getVideoFilenName()
            val cacheFile = File(cacheDir, fileName)
            try {
                // When copyFile returns false there is no toast, and hasSaved stays false.
                if (FileUtils.copyFile(path, cacheFile.absolutePath)) {
                    val context: Context = RuntimeContext.getApplicationContext()
                    MediaStoreHelper.addMediaToGallery(context, cacheFile)
                    hasSaved = true
                    saveFilePath = cacheFile.absolutePath
                }
            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                // An IOException keeps the wallpaper button disabled and records the exception in
                // Crashlytics.
                hasSaved = false
                dicmSaveFail()
            }

        } else {
            val path: String? = postParam?.effectResultVideoPath
            // Assigned before the existence check. A missing file still leaves hasSaved false, so
            // the wallpaper click will not use this path.
            saveFilePath = path
            if (!WallpaperFileHelper.isFileExists(path)) {
                dicmSaveFail()
                return
            }

            if (hasSaved) {
                return
            }
            if (TextUtils.isEmpty(saveFilePath)) {
                return
            }
            // Set before insertVideo runs, and the insert result is not checked here.
            hasSaved = true
            saveFilePath?.let {
                WallpaperFileHelper.insertVideo(it, File(it).name, "result_image")
            }
        }
    }

    private fun dicmSaveFail() {
        // Posted to the main handler because saveToDICM runs on an IO task.
        ThreadUtils.getMainHandler().post {
            ToastUtil.showToast(R.string.str_save_video_fail)
        }
    }

    private fun isWallpaperShow(): Boolean {
        // The !! throws if ABTestService is not registered.
        return Axis.getService(ABTestService::class.java)!!.curAbInfo.videoWallpaper == 1
    }

    /**
     * 裁剪视频
     */
    private fun cropVideo(path: String) {
        val wallpaperService = Axis.getService(WallpaperService::class.java)
        // 554x960 is kept when the service is missing or returns fewer than two entries. Each null
        // entry keeps its own default.
        var cropWidth = 554  //默认切出来视频宽高
        var cropHeight = 960
        val videoOptionWH = wallpaperService?.getVideoOptionWH(
            ScreenUtil.getInstance().width, ScreenUtil.getInstance().height
        )//转出视频宽高
        videoOptionWH?.let {
            if (it.size > 1) {
                cropWidth = it[0] ?: cropWidth
                cropHeight = it[1] ?: cropHeight
            }
        }
        GourdLog.info(" VideoShareSetWallpaper crop final w = $cropWidth, h = $cropHeight")
        // Stored in a field so that onActivityResult can find the cropped file later.
        cropResultPath = getCropResultPath(path)

        // 裁剪视频
        Axis.getService(IMediaPicker::class.java)?.startVideoCropperForResult(
            this,
            path,
            cropResultPath,
            VIDEO_MIN_DURATION,
            VIDEO_MAX_DURATION,
            cropWidth,
            cropHeight,
            0,
            3,
            MEDIA_VIDEO_CROP_REQUEST_CODE
        )
    }

    private fun getCropResultPath(path: String?): String {
        // An empty input gives "". Otherwise a timestamp-based .mp4 name is built, so every crop
        // gets a new file.
        return if (TextUtils.isEmpty(path)) {
            ""
        } else if (WallpaperFileHelper.isAndroidTen()) { //android10
            val file = AppCacheFileUtil.getCacheDir(".wallpaperVideo")
            file.absolutePath + System.currentTimeMillis() + ".mp4"
        } else {
            var file = AppCacheFileUtil.getCacheDir("temp")
            // Falls back to the app's filesDir when the temp directory neither exists nor can be
            // created.
            if (!file.exists() && !file.mkdirs()) file = RuntimeContext.getApplicationContext().filesDir
            val fileMedia = File(file, System.currentTimeMillis().toString() + ".mp4")
            fileMedia.absolutePath
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded because the fragment was added by this activity and may have started requests
        // of its own.
        headerFragment?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == MEDIA_VIDEO_CROP_REQUEST_CODE) {
            val service = Axis.getService(IMediaPicker::class.java)
            val path = service?.parseVideoCropResult(requestCode, resultCode, data)
            // A null parsed path stops the flow, and so does a destroyed activity.
            if (path != null && !isDestroyed) {
                // Android 10 passes cropResultPath to the wallpaper service directly. Other
                // versions first insert the crop through andTenSetWallpaper.
                if (WallpaperFileHelper.isAndroidTen()) { //android10
                    cropResultPath?.let {
                        Axis.getService(WallpaperService::class.java)?.setVideoWallpaper(this, it, 0f)
                    }
                } else {
                    Axis.getService(WallpaperService::class.java)?.let { service ->
                        andTenSetWallpaper(service)
                    }
                }
            }
        }
    }

    /**
     * The insert runs in the background while a loading view is shown. If no uri comes back, the
     * raw cropResultPath is used instead.
     */
    private fun andTenSetWallpaper(wallpaperService: WallpaperService) {
        if (!TextUtils.isEmpty(cropResultPath)) {
            showLoadingView()
            ThreadUtils.runOnBackground {
                val uri = WallpaperFileHelper.insertVideo(
                    cropResultPath,
                    File(cropResultPath!!).name,
                    ".wallpaperVideo"
                )
                ThreadUtils.runOnUiThread {
                    hideLoadingView()
                    uri?.run {
                        wallpaperService.setVideoWallpaper(this@ProEditResultActivity, uri.toString(), 0f)
                    } ?: wallpaperService.setVideoWallpaper(this@ProEditResultActivity, cropResultPath!!, 0f)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The save is rerun only when every requested permission was granted.
        if (requestCode == REQUEST_CODE_SD && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            create {
                saveToDICM()
            }.setTaskContext(Dispatchers.IO).start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver(stayInTTReceiver, StayInTTReceiver.getIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stayInTTReceiver)
        dismissPostProgressDialog()
    }

    companion object {

        /**
         * Shared by launch and initData as the key for the serialized post parameter.
         */
        const val EXT_POST_PARAM = "video_local_path"

        /**
         * Lets onActivityResult tell the cropper's result apart from results meant for the header
         * fragment.
         */
        private const val MEDIA_VIDEO_CROP_REQUEST_CODE = 888

        /**
         * Passed to the storage permission check and matched again in onRequestPermissionsResult.
         */
        const val REQUEST_CODE_SD = 925

        /**
         * Durations in milliseconds passed to the cropper, giving a range of 2 to 30 seconds.
         */
        private const val VIDEO_MIN_DURATION: Long = 2000
        private const val VIDEO_MAX_DURATION: Long = 30000

        @JvmStatic
        fun launch(context: Context, postParam: ProMaterialPostParam) {
            val intent = Intent(context, ProEditResultActivity::class.java)
                .putExtra(EXT_POST_PARAM, postParam)
            context.startActivity(intent)
        }
    }

}
