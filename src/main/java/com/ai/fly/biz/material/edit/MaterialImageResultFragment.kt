/*
 * Shows a generated image whose path and MaterialItem arrive in the arguments built by newInstance
 * and are read in onCreate. initData reads the image's aspect ratio, loads the image with Glide
 * and asks for storage permission, and saveImage runs once permission is granted. saveImage either
 * copies the file into the app cache directory and asks for a media scan, or inserts it through
 * MediaStoreUtil, and the saved flag stops a second save. A global-layout listener added in
 * initListener resizes the ImageView to the image's ratio once, then removes itself. The share
 * overrides pass the same path to each platform's helper.
 */
package com.ai.fly.biz.material.edit

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ViewTreeObserver
import com.ai.fly.R
import com.ai.fly.share.FaceBookShareUtils
import com.ai.fly.share.ShareIntentUtils
import com.ai.fly.share.ShareUtils
import com.ai.fly.share.TikTokShareUtils
import com.bi.basesdk.pojo.MaterialItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.commonutil.util.ToastUtil
import com.ai.fly.utils.MediaStoreUtil
import kotlinx.android.synthetic.main.material_image_result_fragment.*
import storage.StorageCompat
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic

class MaterialImageResultFragment : MaterialEditResultBaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    override fun getRootLayoutId(): Int =
        R.layout.material_image_result_fragment

    private var materialItem: MaterialItem? = null
    private var imagePath: String? = null
    /**
     * Width divided by height. 0 means not computed yet, and onGlobalLayout does nothing while it
     * is 0.
     */
    private var aspectRatio = 0f
    /**
     * Guards both save paths so the image is stored at most once per fragment instance. The legacy
     * path clears it when the copy fails so that its fallback can run.
     */
    private var saved = false

    private val faceBookShareUtils: FaceBookShareUtils by lazy {
        FaceBookShareUtils(activity)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            materialItem: MaterialItem?,
            imagePath: String?
        ): MaterialImageResultFragment {
            val bundle = Bundle()
            bundle.putSerializable("material_item", materialItem)
            bundle.putString("image_path", imagePath)
            val fragment = MaterialImageResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            materialItem = bundle.getSerializable("material_item") as MaterialItem?
            imagePath = bundle.getString("image_path")
        }
    }

    override fun initData() {
        // Without a path, the fragment computes no ratio, loads no image and never asks for
        // permission.
        val saveImagePath = imagePath ?: return
        computeAspectRatio()
        Glide.with(this).load(File(saveImagePath)).placeholder(R.drawable.app_bg_default_cover)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(
                        DensityUtil.dpToPx(
                            10f
                        )
                    )
                )
            )
            .into(mResultImageIv)
        // Request code 887. On grant the image is saved; on denial a dialog explains the storage
        // permission.
        requestStoragePermission(887, { saveImage() }, {
            val desc = getString(R.string.permission_storage)
            showPermissionDialog(desc)
        })
    }

    override fun initListener() {
        val view = mResultImageIv
        // The listener fires on every layout pass until onGlobalLayout removes it, which happens
        // after the first pass that has a ratio and a view size.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        faceBookShareUtils.release()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    fun saveImageToMediaStore() {
        if (activity == null || saved) return
        saved = true
        // The display name is the last path segment of imagePath, for example out.jpg.
        val name = File(imagePath).name
        MediaStoreUtil.insertImageUri(imagePath, name, "android_ten_media")
    }

    fun saveImageLegacy() {
        // videoPath holds the image path here.
        val videoPath: String = imagePath ?: return
        if (activity == null || saved) {
            return
        }
        // The copy target is the app cache directory "result_video". If the source file or this
        // directory is missing, the fragment shows a toast and returns with saved still false.
        val localFileDir = AppCacheFileUtil.getCacheDir("result_video")
        if (File(videoPath).exists().not()
            || localFileDir == null
            || localFileDir.exists().not()
        ) {
            ToastUtil.showToast(R.string.str_save_image_fail)
            return
        }
        // Set before the copy and set back to false in the catch, so that the block below runs
        // only after a failed copy.
        saved = true
        val saveFileName = buildSaveFileName(videoPath)
            val file = File(localFileDir, saveFileName)
            try {
                FileUtils.copyFile(File(videoPath), file)
                FileUtils.scanMediaFile(activity, file)
                FileUtils.scanMediaFile(activity, localFileDir)
            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                saved = false
            }
        // This fallback copies nothing. It marks the image saved and only asks the media scanner
        // to index the source file and the DCIM/Camera folder.
        if (!saved) {
            saved = true
            // If the public DCIM directory is unavailable, the path is rebuilt as the external
            // storage root plus DCIM.
            var dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (dcimDir == null || !dcimDir.exists() || !dcimDir.isDirectory) {
                dcimDir = File(
                    Environment.getExternalStorageDirectory().absolutePath + File.separator
                            + Environment.DIRECTORY_DCIM
                )
            }
            if (dcimDir.exists() && dcimDir.isDirectory) {
                val path = dcimDir.absolutePath + File.separator + "Camera"
                val cameraDir = File(path)
                try {
                    var intent: Intent?
                    if (activity != null) {
                        intent = Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(videoPath))
                        )
                        activity?.sendBroadcast(intent)
                    }
                    // From API 19 MediaScannerConnection scans the Camera folder; older versions
                    // get an ACTION_MEDIA_MOUNTED broadcast for it instead.
                    if (Build.VERSION.SDK_INT >= 19) {
                        MediaScannerConnection.scanFile(
                            context, arrayOf(cameraDir.absolutePath), null, null
                        )
                    } else if (activity != null) {
                        val mountedIntent: Intent = Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.fromFile(cameraDir)
                        )
                        activity?.sendBroadcast(mountedIntent)
                    }
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } else if (dcimDir.exists()) { // 有这种情况的设备么？
                ToastUtil.showToast(R.string.str_save_image_fail)
            } else {
                ToastUtil.showToast(R.string.str_save_image_fail)
            }
        }
    }

    fun buildSaveFileName(path: String): String {
        // The extension keeps its dot, so ".../out.jpg" gives ".jpg", which makes the name
        // app_name_biName_millis.jpg. The path must contain a dot and materialItem must be
        // non-null, or this throws.
        var ext: String = path.substring(path.lastIndexOf("."))
        return getString(R.string.app_name) + "_" + materialItem!!.biName + "_" + System.currentTimeMillis() + ext
    }

    fun computeAspectRatio() {
        val imagePath = imagePath ?: return
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds only the dimensions are read and no pixels are allocated;
        // 1080x1920 gives a ratio of 0.5625.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        aspectRatio = options.outWidth.toFloat() / options.outHeight.toFloat()
    }

    fun saveImage() {
        // The result of StorageCompat.isLegacyStorage picks the file-copy path or the MediaStore
        // insert.
        if (StorageCompat.isLegacyStorage()) {
            saveImageLegacy()
        } else {
            saveImageToMediaStore()
        }
    }

    override fun onGlobalLayout() {
        if (aspectRatio == 0f) return
        var viewWidth = mResultImageIv?.width ?: return
        var viewHeight = mResultImageIv?.height ?: return

        // 计算保持宽高比的最大尺寸
        if (aspectRatio > 1) {
            viewHeight = (viewWidth / aspectRatio).toInt()
        } else if (aspectRatio < 1) {
            // height is a width scaled from the view height. With ratio 0.5 in a 1000x800 view it
            // is 400, which fits, so the result is 400x800. With ratio 0.9 in a 500x1000 view it
            // is 900, which does not fit, so the result is 500x555.
            val height = (viewHeight * aspectRatio).toInt()
            if (height <= viewWidth) {
                viewWidth = height
            } else {
                viewHeight = (viewWidth * 1f / aspectRatio).toInt()
            }
        } else {
            // A square image becomes a square as wide as the view.
            viewHeight = viewWidth
        }

        // 对 ImageView 应用计算的尺寸值
        mResultImageIv.layoutParams.width = viewWidth
        mResultImageIv.layoutParams.height = viewHeight
        val view = mResultImageIv
        // Removing the listener makes the resize happen once, so later layout passes do not
        // recompute the size.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun checkFacebookInstalled(): Boolean {
        // When the base check returns true, this override also returns true and shares nothing
        // itself. Otherwise it shares through its own helper and returns false, and the other
        // check overrides below follow the same pattern.
        if (super.checkFacebookInstalled()) {
            return true
        }
        imagePath?.let {
            faceBookShareUtils.shareImage(it)
        }
        return false
    }

    override fun checkInstagramInstalled(): Boolean {
        if (super.checkInstagramInstalled()) {
            return true;
        }
        ShareUtils.shareImageToInstagram(context, imagePath)
        return false
    }


    override fun checkMessengerInstalled(): Boolean {
        if (super.checkMessengerInstalled()) {
            return true
        }
        // The Messenger share passes the image path to shareVideoToMessenger.
        ShareUtils.shareVideoToMessenger(context, imagePath)
        return false
    }

    override fun checkTikTokInstalled(): Boolean {
        if (super.checkTikTokInstalled()) {
            return true
        }
        super.checkTikTokInstalled()
        TikTokShareUtils.shareImage(activity, imagePath)
        return false
    }

    override fun checkWhatsAppInstalled(): Boolean {
        if (super.checkWhatsAppInstalled()) {
            return true
        }
        ShareUtils.shareImageToWhatsApp(context, imagePath)
        return false
    }

    override fun onShareFinished() {
        val activity = activity ?: return
        // These package names are removed from the system share chooser that is opened for the
        // image.
        val excludedComponentsPackages = ArrayList<String>().apply {
            add("com.facebook.katana")
            add("com.whatsapp")
            add("com.facebook.orca")
            add("com.ss.android.ugc.trill")
            add("com.zhiliaoapp.musically")
            add("com.instagram.android")
        }
        ShareIntentUtils.shareMediaFile(activity, imagePath, excludedComponentsPackages)
    }
}
