/*
 * An input component that lets the user pick an image, crops it to the width and height of the
 * bound InputBean, and shows the result as a preview. A click goes through actionListener to the
 * image picker. The picker result arrives in onActivityResult under serialNo and goes to
 * onImagePicked, which checks for a face, backs the photo up to originalFile and opens a cropper.
 * The crop result comes back under secondSerial, and useTmpCropFile then points imageUri at
 * tmpCropFile and dispatches a change event. originalFile is created only in onBeanBound, so
 * backups are skipped before binding. awaitingResult links a cancelled crop to reopening the
 * picker.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.utils.InputBeanUtils
import com.yy.bi.videoeditor.utils.LegacyShareUtils
import com.yy.bi.videoeditor.utils.decodeUri
import com.yy.bi.videoeditor.utils.recycleBitmap
import com.yy.bi.videoeditor.widget.VeCornerImageView

import ads.WatchAdsActionBase

import app.log2.LogFacade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import saveme.Save

import tv.athena.util.common.FileUtils

import java.io.File

/**
 * Open members let subclasses change how the selected image is read, previewed and applied.
 */
open class InputImageComponent(
    context: Context,
    container: ViewGroup
) : BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var imageView: VeCornerImageView? = null

    /**
     * Built lazily on the first showImagePopup call and reused afterwards.
     */
    private var popupWindow: ImagePopupWindow? = null

    /**
     * 目标是否需要抠图
     */
    @Save
    @JvmField
    var needSegment: Boolean = false

    /**
     * 图片
     */
    @Save
    @JvmField
    var imageUri: Uri? = null

    /**
     * Uncropped copy of the last picked photo, named from serialNo and secondSerial. A re-crop
     * starts from it rather than from the earlier crop, and it is deleted when a crop is
     * cancelled.
     */
    @Save
    @JvmField
    var originalFile: File? = null

    /**
     * Output file for every cropper. After a successful crop, imageUri points here, so each crop
     * overwrites the same file.
     */
    @Save
    @JvmField
    var tmpCropFile: File? = null

    /**
     * Path handed in from outside. It is consumed once in onResume by opening the cropper on it.
     */
    @Save
    @JvmField
    var pendingPath: String? = null

    /**
     * Set when a picker result arrives and cleared when a crop is chosen from the popup. If the
     * cropper is cancelled while it is set, the picker reopens; cancelling a re-crop does not
     * reopen it.
     */
    private var awaitingResult = false

    private val chooseAction: String = "chooseImage"
    private val cropAction: String = "cropImage"

    /**
     * Every click passes onWatchAdsClick an action string, and performAction then runs that
     * action.
     */
    private val actionListener = object : WatchAdsActionBase() {

        override fun performAction(type: String) {
            if (type == chooseAction) {
                updateTitle(inputBean, true)
                startImagePicker()
            } else if (type == cropAction) {
                // Prefers the backed-up original when it still exists. Otherwise it falls back to
                // imageUri, which may already be a cropped result.
                val uri = if (originalFile?.exists() == true) {
                    Uri.fromFile(originalFile)
                } else {
                    imageUri
                }
                //需要配置裁剪区域大小
                if (uri != null) {
                    startCropper(uri)
                }
            }
        }

        override fun getInputBean(): InputBean? {
            return inputBean
        }

        override fun getContext(): Context {
            // requireContext throws if the fragment is not attached.
            return fragment.requireContext()
        }

        override fun shouldShowAds(): Boolean {
            // Returns true only once an image has been set.
            return imageUri != null
        }
    }

    /**
     * Copies on the IO dispatcher inside lifecycleScope and only prints failures. It does nothing
     * when path is null or originalFile does not exist yet. The cropper is started without waiting
     * for this copy.
     */
    private fun backupOriginalFileAsync(path: String?) {
        if (path != null) {
            val target = originalFile ?: return
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    File(path).copyTo(target, overwrite = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Segment types use the segment picker options; other types pass the third-avatar flag, which
     * is true when useThirdAvatar > 0.
     */
    fun startImagePicker() {
        if (!(isSegmentType())) {
            mediaPicker.startImagePickerForResult(
                fragment, REQUEST_CHOOSE,
                serialNo,
                false,
                inputBean.photoTipsUrl,
                inputBean.useThirdAvatar > 0,
                faceDetectionFlags
            )
        } else {
            mediaPicker.startImagePickerForResult(
                fragment,
                REQUEST_CHOOSE,
                LegacyShareUtils.segmentPickerOptions(),
                inputBean.photoTipsUrl,
                serialNo,
                faceDetectionFlags
            )
        }
    }

    /**
     * Uses the mask cropper when the bean's mask file exists or the type is a segment type;
     * otherwise it uses the plain cropper. Both write to tmpCropFile and report back under
     * secondSerial.
     */
    private fun startCropper(uri: Uri) {
        val bean = inputBean
        ensureTmpCropFile()
        if (hasMaskFile() || isSegmentType()) {
            //裁剪区域大小
            val width = bean.width
            val height = bean.height
            // Crop area anchored at the origin and sized width by height; a 720 by 1280 bean gives
            // Rect(0, 0, 720, 1280).
            val finalCropRect = Rect(0, 0, width, height)

            val maskUri = if (bean.mask.isNullOrEmpty()) {
                null
            } else {
                // The !! assumes a non-empty mask name always resolves to a path.
                Uri.fromFile(File(resolveResourcePath(bean.mask)!!))
            }
            val maskBgUri = if (bean.maskBg.isNullOrEmpty()) {
                null
            } else {
                Uri.fromFile(File(resolveResourcePath(bean.maskBg)!!))
            }
            // Stays 0 when needSegment is false. Otherwise the type is matched ignoring case: type
            // "HeadSegmentImage" with needSegment true gives 2.
            var segmentType = 0

            if (!needSegment) {
            } else if ("segmentimage".equals(inputBean.type, true)) {
                segmentType = 1
            } else if ("headsegmentimage".equals(inputBean.type, true)) {
                segmentType = 2
            } else if ("catdogsegment".equals(inputBean.type, true)) {
                segmentType = 3
            }

            VEMaskImageCropperActivity.start(
                fragment,
                uri,
                maskUri,
                maskBgUri,
                finalCropRect,
                tmpCropFile!!.absolutePath,
                segmentType,
                secondSerial
            )
        } else {
            val option = VEImageCropperActivity.CropOption()
            // Aspect and output size both equal the bean size, so the crop is scaled to exactly
            // width by height.
            option.aspectX = bean.width
            option.aspectY = bean.height

            option.outputX = bean.width
            option.outputY = bean.height

            // Only an extension equal to ".jpg" selects 2; every other extension selects 1.
            if (bean.pathExtension() == ".jpg") {
                option.outputFormat = 2
            } else {
                option.outputFormat = 1
            }

            VEImageCropperActivity.start(
                fragment,
                uri,
                Uri.fromFile(tmpCropFile),
                option,
                secondSerial
            )
        }
    }

    fun getChooseAction(): String {
        return chooseAction
    }

    fun getCropAction(): String {
        return cropAction
    }

    open fun getSelectedImageUri(): Uri? {
        return imageUri
    }

    /**
     * Returns false when decoding yields null. The finally block recycles the bitmap on every
     * return path.
     */
    private fun hasFace(uri: Uri): Boolean {
        var bitmap: Bitmap? = null
        try {
            // 1080 by 1080 is passed as the decode bounds.
            bitmap = decodeUri(appContext, uri, 1080, 1080)
            if (null == bitmap) {
                return false
            }
            if (ServiceLocator.getInstance().getFaceDetectService().hasFace(bitmap)) {
                return true
            }
            return false
        } finally {
            recycleBitmap(bitmap)
        }
    }

    /**
     * The path is built once from serialNo, secondSerial and the bean's extension, then kept while
     * tmpCropFile is non-null.
     */
    private fun ensureTmpCropFile() {
        if (tmpCropFile == null) {
            val path =
                resolveResourcePath("/tmp_img_abc_ttt_${serialNo}_${secondSerial}${inputBean.pathExtension()}")
            tmpCropFile = File(path!!)
        }
    }


    /**
     * True only when the mask name is non-empty and resolves to an existing regular file.
     */
    private fun hasMaskFile(): Boolean {
        val bean = inputBean
        if (!bean.mask.isNullOrEmpty()) {
            val path = resolveResourcePath(bean.mask)
            val maskFile = File(path!!)
            if (maskFile.exists() && maskFile.isFile) {
                return true
            }
        }
        return false
    }

    private fun isSegmentType(): Boolean {
        // The three segment type names are compared ignoring case.
        return "segmentimage".equals(inputBean.type, true) ||
                "headsegmentimage".equals(
                    inputBean.type,
                    true
                ) ||
                "catdogsegment".equals(inputBean.type, true)
    }

    /**
     * Returns false and leaves imageUri unchanged when the crop file does not exist. Otherwise it
     * refreshes the preview through onRelease and notifies listeners.
     */
    open fun useTmpCropFile(): Boolean {
        val tmpFile = tmpCropFile?.takeIf { it.exists() }
        if (tmpFile != null) {
            imageUri = Uri.fromFile(tmpFile)
            LogFacade.debugFormat(
                TAG,
                "setImageURI %s",
                imageUri
            )
            onRelease()
            dispatchInputChangeEvent()
            return true
        }
        return false
    }

    /**
     * Valid when the bean ignores validation or an image is set. With showTip, a missing image
     * shows the bean's tips as a toast.
     */
    override fun handleInput(showTip: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        val uri = imageUri
        if (null == uri) {
            if (showTip) {
                ServiceLocator.getInstance().getToastService().showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    /**
     * When the bean needs face detection, a photo without a face only shows a dialog, and its
     * positive button reopens the picker. Third-party avatars skip cropping and are copied
     * straight in.
     */
    open fun onImagePicked(requestCode: Int, resultCode: Int, data: Intent?) {
        val resource = mediaPicker.parseImageResult(requestCode, resultCode, data)
        if (resource != null && resource.uri != null && inputBean.needFaceDetect()) {
            val uri = resource.uri
            if (!hasFace(uri)) {
                showConfirmDialog(
                    appContext.getString(R.string.video_editor_select_a_face_photo),
                    appContext.getString(R.string.video_editor_okay)
                ) { _, _ ->
                    startImagePicker()
                }
                return
            }
        }

        if (resource != null && resource.isThirdPartyAvatar() && resource.uri != null) {
            setImageFromResource(resource, true)
        } else if (resource != null && resource.uri != null) {
            // Segmentation is requested only for photos that are not already segmented.
            needSegment = !LegacyShareUtils.isSegmentedImage(resource.uri.path)
            backupOriginalFileAsync(resource.uri.path)
            startCropper(resource.uri)
        }
    }

    /**
     * Copies the picked file into tmpCropFile so imageUri always refers to that file. Any
     * exception is only printed, leaving imageUri as it was.
     */
    private fun setImageFromResource(resource: UriResource, dispatchEvent: Boolean) {
        try {
            val path = resource.uri.path
            backupOriginalFileAsync(path)
            FileUtils.copyFile(File(path!!), tmpCropFile)
            imageUri = Uri.fromFile(tmpCropFile)
            onRelease()
            // The initial load passes false, so binding a bean fires no change event.
            if (dispatchEvent) {
                dispatchInputChangeEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only stores the path; the cropper opens on the next onResume.
     */
    open fun setPendingImagePath(path: String?) {
        pendingPath = path
    }

    /**
     * 显示标题，需看广告解锁时显示解锁提示
     */
    private fun updateTitle(bean: InputBean, force: Boolean) {
        // With force set, the bean title is shown without asking the interceptor.
        if (force) {
            titleView?.setText(inputBean.title)
            return
        }
        // If the interceptor takes the bean, the unlock text is shown instead of the title.
        val title =
            if (ServiceLocator.getInstance().getInputInterceptor().interceptBean(bean)) {
                getFormattedString(
                    R.string.watch_ad_unlock
                )
            } else {
                inputBean.title
            }
        titleView?.setText(title)
    }

    open fun showImagePopup(v: View) {
        // The listeners are created once and keep the view passed on that first call.
        if (popupWindow == null) {
            val win = ImagePopupWindow(appContext)
            win.setOnClickListener(object : ImagePopupWindow.OnActionListener {
                override fun onChooseClick(data: Any?) {
                    actionListener.onWatchAdsClick(v, chooseAction)
                }

                override fun onCropClick(data: Any?) {
                    // Cleared so that cancelling a re-crop does not reopen the picker.
                    awaitingResult = false
                    actionListener.onWatchAdsClick(v, cropAction)
                }

            })
            this.popupWindow = win
        }
        popupWindow?.show(v)
    }

    /**
     * 显示确认对话框
     */
    private fun showConfirmDialog(
        message: String,
        button: String,
        listener: DialogInterface.OnClickListener
    ) {
        // A finishing or destroyed activity counts as absent, and then no dialog is shown at all.
        var activity = fragment.activity
        if (activity != null
            && (!activity.isFinishing) &&
            (!activity.isDestroyed)
        ) {
        } else {
            activity = null
        }
        if (activity != null) {
            val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            builder.setMessage(message)
            builder.setNegativeButton(R.string.video_editor_cancel, null)
            builder.setPositiveButton(button, listener)
            builder.show()
        }
    }

    private fun loadInitialImage() {
        // Prefills the component from the bean's preset resource, if it has one.
        val resource = InputBeanUtils.getUriResource(inputBean)
        if (resource != null) {
            setImageFromResource(resource, false)
        }
    }

    open fun showPreview(file: File?) {
        if (file != null && file.exists()) {
            val view = imageView
            if (view != null) {
                // Skips both the disk and memory caches because tmpCropFile keeps the same path
                // while its content changes with each crop.
                Glide.with(view).load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).centerCrop().into(view)
            }
        } else {
            val view = imageView
            if (view != null) {
                // Without an existing file, the themed add-image drawable is shown.
                view.setImageDrawable(
                    ServiceLocator.getInstance().getThemeDrawable(R.attr.video_editor_input_add_image)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        pendingPath?.let { path ->
            getRootView().post {
                val file = File(path)
                if (file.exists()) {
                    backupOriginalFileAsync(file.absolutePath)
                    startCropper(Uri.fromFile(file))
                }
                pendingPath = null
            }
        }
    }

    /**
     * Order: set the title, create the original and crop file paths, show the current preview,
     * then load the preset image, which may overwrite tmpCropFile.
     */
    override fun onBeanBound(bean: InputBean) {
        updateTitle(bean, false)
        if (originalFile == null) {
            val originalPath =
                resolveResourcePath("/tmp_img_abc_original_${serialNo}_${secondSerial}${inputBean.pathExtension()}")
            originalFile = File(originalPath!!)
        }
        ensureTmpCropFile()
        onRelease()
        loadInitialImage()
    }

    /**
     * The root and the title always open the picker. The image view opens the picker while empty;
     * otherwise it shows the choose/crop popup and removes the root's click listener.
     */
    override fun initView() {
        val listener =
            View.OnClickListener { v -> actionListener.onWatchAdsClick(v, chooseAction) }
        getRootView().setOnClickListener(listener)
        titleView?.setOnClickListener(listener)
        imageView?.setOnClickListener { view ->
            if (imageUri == null) {
                actionListener.onWatchAdsClick(view, chooseAction)
            } else {
                getRootView().setOnClickListener(null)
                showImagePopup(view)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val root =
            inflater.inflate(R.layout.video_editor_3_input_image, container, false)
        titleView = root.findViewById<TextView?>(R.id.title_tv)
        imageView = root
            .findViewById<VeCornerImageView?>(R.id.choose_tv)
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Request codes that belong to neither serial return false, leaving them to other
        // handlers.
        if (requestCode != serialNo && requestCode != secondSerial) {
            return false
        }
        if (requestCode == serialNo) {
            awaitingResult = true
            onImagePicked(requestCode, resultCode, data)
        } else if (requestCode == secondSerial) {
            if (resultCode == Activity.RESULT_OK) {
                useTmpCropFile()
            } else {
                // A cancelled or failed crop drops the backup, and if the picker result is still
                // pending, the picker opens again.
                originalFile?.delete()

                if (awaitingResult) {
                    startImagePicker()
                    awaitingResult = false
                }
            }
        }
        return true
    }

    /**
     * Refreshes the preview from the path of imageUri; a null or empty path shows the placeholder.
     */
    override fun onRelease() {
        var path = imageUri?.path
        if (!path.isNullOrEmpty()) {
            showPreview(File(path))
        } else {
            showPreview(null)
        }
    }

    companion object {
        private const val TAG = "InputImageComponent"
        /**
         * Request code passed to the media picker.
         */
        private const val REQUEST_CHOOSE = 11
    }
}
