/*
 * Shows a multi-image input. The user picks up to one image for each slot in the bean's multiPath
 * and sees them as a horizontal thumbnail strip, where each image can be replaced, cropped or
 * dragged into a new order. selectedImages holds what the user chose, and resultImages mirrors it,
 * repeated cyclically up to the slot count. Every path that edits selectedImages rebuilds
 * resultImages and calls onRelease to redraw, and most of them also call dispatchInputChangeEvent.
 * Choose and move requests go through editCallback, whose performAction calls back into this
 * class, and picker and cropper results return through onActivityResult under serialNo,
 * secondSerial or 1001.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.ai.material.videoeditor3.widget.ItemTouchCallback
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.PrefUtils
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.utils.InputBeanUtils
import com.yy.bi.videoeditor.utils.decodeUri
import com.yy.bi.videoeditor.widget.VeCornerImageView
import com.yy.bi.videoeditor.widget.VeShadowLayout
import saveme.Save
import java.io.File
import java.util.Collections

open class InputMultiImageComponent(
    context: Context,
    container: ViewGroup
) : BaseInputComponent<ArrayList<UriResource>>(context, container) {

    companion object {
        /**
         * Preference key; once it is stored as true, updateView no longer shows the long-press
         * reorder tip.
         */
        private const val SHAREDPREF_SHOWED_REORDER_TIPS = "SHAREDPREF_SHOWED_REORDER_TIPS"
    }

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var chooseIcon: ImageView? = null
    internal var longPressTipView: View? = null
    private var recyclerView: RecyclerView? = null
    internal var imageAdapter: ImageAdapter? = null
    /**
     * Output file for the crop in progress. ReorderCallback sets it before a crop starts, and
     * replaceSelectedImage reads it when the crop result arrives.
     */
    internal var tempPath: String? = null
    /**
     * Slot whose image the crop action edits; ReorderCallback reads it, and no code in this class
     * changes it.
     */
    internal var selectedIndex = 0
    /**
     * Item view whose drag shadow must be flattened after a move; it is set in onDragEnd.
     */
    internal var pressedView: View? = null
    /**
     * Adapter positions where the current drag began and ended; ReorderCallback.onPause reads them
     * to undo the drag and then resets both to 0.
     */
    internal var dragStartPosition = 0
    internal var dragEndPosition = 0

    /**
     * Width of one thumbnail in pixels, used for the strip's scroll offset.
     */
    private val itemSizePx = DensityUtil.dip2px(64f)

    /**
     * The images the user picked, in display order; the adapter shows exactly these, one item
     * each.
     */
    @Save
    @JvmField
    var selectedImages = arrayListOf<UriResource>()

    /**
     * selectedImages repeated cyclically up to the slot count; handleInput validates this list and
     * getResultList returns it.
     */
    @Save
    @JvmField
    var resultImages = arrayListOf<UriResource>()

    /**
     * Position of the thumbnail last tapped, which is the target of single-image and crop
     * replacements; it stays -1 until a thumbnail is tapped.
     */
    private var replaceIndex = -1
    /**
     * Source of the first onItemMove and target of the last one during a drag; -1 means no move
     * yet, and the move action dispatches a change only when the two differ.
     */
    internal var firstMovedPosition = -1
    internal var lastMovedPosition = -1

    /**
     * Action names passed to editCallback.onWatchAdsClick and matched again in
     * ReorderCallback.performAction.
     */
    val actionChoose = "chooseImage"
    val actionReplace = "replaceImage"
    val actionCrop = "cropImage"
    val actionMove = "moveImage"

    /**
     * Choose and move requests pass through this callback before ReorderCallback.performAction
     * carries them out.
     */
    internal val editCallback = ReorderCallback(this)

    fun loadPreviousImages() {
        // Restores images already stored in the bound bean without dispatching a change, so a
        // restore does not count as user input; a null or empty result leaves the selection
        // unchanged.
        val previousImages = InputBeanUtils.getUriResources(inputBean)
        if (!previousImages.isNullOrEmpty()) {
            setImages(previousImages, false)
        }
    }

    open fun updateView(selectImageList: List<UriResource>) {
        if (selectImageList.isNotEmpty()) {
            chooseIcon?.setImageResource(R.drawable.video_editor_ic_input_right_arrow)
            titleView?.setText(R.string.video_editor_multi_image_title)
            recyclerView?.visibility = View.VISIBLE
            // Pulls the component up by 10dp while the strip is visible; this cast needs rootView,
            // so createView must have run before a non-empty update.
            val layoutParams = rootView?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = -DensityUtil.dp2px(10f)
            rootView?.layoutParams = layoutParams
        } else {
            // With no images the icon becomes the themed add drawable and the strip hides, while
            // the title keeps whatever text it had.
            chooseIcon?.setImageDrawable(
                ServiceLocator.getInstance().getThemeDrawable(R.attr.video_editor_input_add_image)
            )
            recyclerView?.visibility = View.GONE
        }
        imageAdapter?.notifyDataSetChanged()
        recyclerView?.postDelayed({
            recyclerView?.scrollTo(selectedImages.size * itemSizePx, 0)
        }, 100)

        // The reorder hint is shown only once
        if (!PrefUtils.getBoolean(
                SHAREDPREF_SHOWED_REORDER_TIPS,
                false
            ) && inputBean.multiPath.size != 1 && selectedImages.size > 1
        ) {
            longPressTipView?.visibility = View.VISIBLE
            PrefUtils.putBoolean(SHAREDPREF_SHOWED_REORDER_TIPS, true)
        }
    }

    override fun handleInput(showTipsIfInvalid: Boolean): Boolean {
        // Inputs flagged ignoreValid always pass. Otherwise validity means at least one padded
        // result image, and the bean's tips text is toasted only when the caller asks for it.
        if (inputBean.ignoreValid) {
            return true
        }
        if (resultImages.isEmpty()) {
            if (showTipsIfInvalid) {
                ServiceLocator.getInstance().getToastService().showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    fun chooseImages(selectImages: List<UriResource>? = null) {
        val bean = inputBean
        val multiPath = bean.multiPath
        // With zero or one slot, the plain picker opens with no crop options or preselection;
        // request code serialNo brings its result back to setImages through onActivityResult.
        if (multiPath == null || multiPath.size <= 1) {
            mediaPicker.startImagePickerForResult(
                fragment,
                11,
                serialNo,
                false,
                null,
                false,
                faceDetectionFlags
            )
            return
        }
        // Builds one crop option per slot, in slot order. The slot's width and height serve as
        // both the aspect ratio and the output size, and the resolved mask file is added when the
        // slot names one.
        val cropOptions = ArrayList<MediaCropOption>()
        multiPath.forEach { pathBean ->
            cropOptions.add(
                MediaCropOption().apply {
                    aspectX = pathBean.width
                    aspectY = pathBean.height
                    outputX = pathBean.width
                    outputY = pathBean.height
                    if (!pathBean.mask.isNullOrEmpty()) {
                        maskFilePath = resolveResourcePath(pathBean.mask)
                    }
                }
            )
        }

        // Paths to preselect in the picker: the images passed in (after a failed face check, only
        // those that passed) or else the current selection. Entries without a URI path are
        // skipped.
        val selData = ArrayList<String>()
        if (selectImages != null) {
            selectImages
                .filter { it.uri?.path != null }
                .forEach {
                    selData.add(it.uri.path!!)
                }
        } else {
            selectedImages
                .filter { it.uri?.path != null }
                .forEach {
                    selData.add(it.uri.path!!)
                }
        }

        // Opens the multi-select picker under serialNo with the slot count, the preselected paths
        // and the crop options, plus a flag that is true when minPathCount equals the slot count.
        mediaPicker.startImagePickerForResult(
            fragment,
            11,
            serialNo,
            true,
            bean.minPathCount == bean.multiPath.size,
            1,
            bean.multiPath.size,
            selData,
            cropOptions,
            faceDetectionFlags
        )
    }

    /**
     * Crops to exactly width by height pixels at that aspect ratio and writes to dstPath. The
     * result returns under secondSerial, and replaceSelectedImage then reads tempPath, so dstPath
     * is expected to equal tempPath.
     */
    internal fun startCropActivity(width: Int, height: Int, uri: Uri, dstPath: String) {
        val cropOption = VEImageCropperActivity.CropOption().apply {
            aspectX = width
            aspectY = height
            outputX = width
            outputY = height
            outputFormat = 1
        }
        VEImageCropperActivity.start(
            fragment,
            uri,
            Uri.fromFile(File(dstPath)),
            cropOption,
            secondSerial
        )
    }

    /**
     * Decodes the image with a 1080 by 1080 size request and asks the face service about it; an
     * image that cannot be decoded counts as faceless, and the bitmap is recycled in finally
     * whether detection returns or throws.
     */
    private fun hasFace(uri: Uri): Boolean {
        var decodeBmp: Bitmap? = null
        return try {
            decodeBmp = decodeUri(appContext, uri, 1080, 1080)
            if (decodeBmp == null) {
                return false
            }
            ServiceLocator.getInstance().getFaceDetectService().hasFace(decodeBmp)
        } finally {
            if (decodeBmp != null && !decodeBmp.isRecycled) {
                decodeBmp.recycle()
            }
        }
    }

    /**
     * Pairs slot i with image i and runs detection only where the slot needs it and the image has
     * a URI; images with a face go into faceList. Slots [face, face, no check] with images [A has
     * a face, B has none, C] give faceList [A] and return true. Null or empty inputs return false
     * and leave faceList untouched.
     */
    private fun collectFaceImages(
        pathMultiList: List<InputMultiBean>?,
        selectImages: List<UriResource>?,
        faceList: MutableList<UriResource>
    ): Boolean {
        var hasPersonFree = false
        if (selectImages.isNullOrEmpty() || pathMultiList.isNullOrEmpty()) {
            return false
        }
        for (i in pathMultiList.indices) {
            val pathInfo = pathMultiList[i]
            if (i < selectImages.size) {
                val data = selectImages[i]
                if (pathInfo.needFaceDetect() && data.uri != null) {
                    val hasFace = hasFace(data.uri)
                    if (hasFace) {
                        faceList.add(data)
                    } else if (!hasPersonFree) {
                        hasPersonFree = true
                    }
                }
            }
        }
        return hasPersonFree
    }

    /**
     * Order matters: the title is set first, then the layout by slot count, then onRelease redraws
     * from the current selection, and then stored images are restored. A single slot gets a
     * compact right-aligned strip with no dragging; several slots attach an ItemTouchHelper so
     * thumbnails can be reordered.
     */
    override fun onBeanBound(bound: InputBean) {
        updateTitle(bound, false)
        if (bound.multiPath.size == 1) {
            val layoutParams = recyclerView?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 0
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = -DensityUtil.dp2px(12f)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            imageAdapter?.let {
                ItemTouchHelper(ItemTouchCallback(it)).attachToRecyclerView(recyclerView)
            }
        }
        onRelease()
        loadPreviousImages()
    }

    /**
     * True only when the slot names a mask whose resolved file exists and is readable; a slot
     * without a mask returns false and gets the plain cropper.
     */
    internal fun checkMaskExists(pathInfo: InputMultiBean): Boolean {
        val maskPath = pathInfo.mask
        return if (!maskPath.isNullOrEmpty()) {
            val path = resolveResourcePath(maskPath)!!
            val file = File(path)
            file.exists() && file.canRead()
        } else {
            false
        }
    }

    override fun initView() {
        // Tapping the component sends the choose action through editCallback instead of opening
        // the picker directly.
        rootView?.setOnClickListener {
            editCallback.onWatchAdsClick(it, actionChoose)
        }
    }

    /**
     * Appends elements from the start, in order, until targetSize is reached, so [A, B] with
     * target 5 becomes [A, B, A, B, A]. An empty list, or one already at or above targetSize, is
     * returned as the same instance and is never truncated.
     */
    private fun <E> padList(list: ArrayList<E>, targetSize: Int): ArrayList<E> {
        if (list.isNotEmpty() && list.size < targetSize) {
            val filledList = ArrayList<E>()
            filledList.addAll(list)
            var repeatIndex = 0
            val oldSize = list.size
            for (i in 0 until targetSize - oldSize) {
                filledList.add(list[repeatIndex++])
                repeatIndex %= oldSize
            }
            return filledList
        }
        return list
    }

    /**
     * Inflates the layout and wires a horizontal strip to a new ImageAdapter; the other methods
     * reach these views through the nullable fields set here.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_img, container, false)
        rootView = view
        titleView = view.findViewById(R.id.title_tv)
        chooseIcon = view.findViewById(R.id.choose_tv)
        longPressTipView = view.findViewById(R.id.long_press_tips)
        recyclerView = view.findViewById(R.id.choose_gridview)
        imageAdapter = ImageAdapter()
        recyclerView?.adapter = imageAdapter
        recyclerView?.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        return view
    }

    /**
     * Starts the mask cropper on the image, with a width by height crop rectangle and the slot's
     * resolved mask file, writing to tempPath; its result returns under secondSerial, like the
     * plain cropper's.
     */
    internal fun startMaskCropActivity(
        maskPath: String,
        width: Int,
        height: Int,
        uri: Uri,
        tempPath: String?
    ) {
        val rect = Rect(0, 0, width, height)
        val realMaskPath = resolveResourcePath(maskPath)!!
        VEMaskImageCropperActivity.start(
            fragment,
            uri,
            Uri.fromFile(File(realMaskPath)),
            rect,
            tempPath,
            secondSerial
        )
    }

    /**
     * Non-OK results are ignored. serialNo results replace the whole selection through setImages,
     * secondSerial results apply a finished crop from tempPath, and 1001 results from
     * openImagePicker replace only the tapped image; an empty picker result returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        if (requestCode == serialNo) {
            val result = mediaPicker.parseImageResults(requestCode, resultCode, data)
            return result?.takeIf { it.isNotEmpty() }?.let { setImages(it, true) } ?: false
        }
        if (requestCode == secondSerial) {
            if (resultCode == Activity.RESULT_OK) {
                return replaceSelectedImage()
            }
        } else if (requestCode == 1001) {
            val result = mediaPicker.parseImageResults(requestCode, resultCode, data)
            return result?.isNotEmpty()?.let { replaceWithSingle(result) } ?: false
        }
        return false
    }

    /**
     * Applies a finished crop only if the file at tempPath exists and a thumbnail was tapped. It
     * replaces the image at replaceIndex, rebuilds the padded results, redraws and dispatches a
     * change; otherwise nothing changes and false is returned.
     */
    private fun replaceSelectedImage(): Boolean {
        if (!tempPath.isNullOrEmpty()) {
            val file = File(tempPath!!)
            if (file.exists()) {
                val imageUri = Uri.fromFile(File(tempPath!!))
                if (replaceIndex >= 0 && selectedImages.size > 0) {
                    selectedImages[replaceIndex] = UriResource(imageUri, 10000L)
                    resultImages.clear()
                    resultImages.addAll(
                        padList(
                            selectedImages,
                            inputBean.multiPath.size
                        )
                    )
                    onRelease()
                    dispatchInputChangeEvent()
                    return true
                }
            }
        }
        return false
    }

    /**
     * A list whose hash code equals the current selection's is treated as unchanged. If a
     * face-required slot receives a faceless image, nothing is applied: the dialog's positive
     * button reopens the picker preselected with only the images that passed, and false is
     * returned.
     */
    private fun setImages(list: List<UriResource>, dispatch: Boolean): Boolean {
        if (selectedImages.hashCode() == list.hashCode()) {
            return false
        }

        val faceList = ArrayList<UriResource>()
        if (collectFaceImages(inputBean.multiPath, list, faceList)) {
            showFaceDialog(appContext.getString(R.string.video_editor_select_a_face_photo),
                appContext.getString(R.string.video_editor_okay)
            ) { _, _ ->
                chooseImages(faceList)
            }
            return false
        }

        // dispatch is false only when restoring from the bean, so a restore fires no change event.
        selectedImages.clear()
        selectedImages.addAll(list)
        resultImages.clear()
        resultImages.addAll(
            padList(
                selectedImages,
                inputBean.multiPath.size
            )
        )
        onRelease()
        if (dispatch) {
            dispatchInputChangeEvent()
        }
        return true
    }

    /**
     * Returns the padded list, so with fewer images than slots some images appear more than once.
     */
    open fun getResultList(): List<UriResource>? = resultImages

    private fun replaceWithSingle(list: List<UriResource>): Boolean {
        // Puts the first picked image at the tapped position and ignores the rest of the result;
        // this needs a tapped position and a non-empty selection.
        if (replaceIndex < 0 || selectedImages.size <= 0 || list.isEmpty()) {
            return false
        }
        selectedImages[replaceIndex] = list[0]
        resultImages.clear()
        resultImages.addAll(
            padList(
                selectedImages,
                inputBean.multiPath.size
            )
        )
        onRelease()
        dispatchInputChangeEvent()
        return true
    }

    /**
     * Redraws from the current selection without clearing it.
     */
    override fun onRelease() {
        updateView(selectedImages)
    }

    /**
     * Single-image picker under request code 1001; onActivityResult sends its result to
     * replaceWithSingle.
     */
    internal fun openImagePicker() {
        mediaPicker.startImagePickerForResult(
            fragment,
            11,
            1001,
            false,
            null,
            false,
            faceDetectionFlags
        )
    }

    /**
     * When clicked is false and the input interceptor's interceptBean returns true, the title
     * shows the watch_ad_unlock text instead. Otherwise a title containing %d gets the slot count,
     * so "Pick %d photos" with 3 slots reads "Pick 3 photos".
     */
    private fun updateTitle(bean: InputBean, clicked: Boolean) {
        if (clicked) {
            if (bean.title != null && bean.title.contains("%d")) {
                titleView?.text = String.format(bean.title, bean.multiPath.size)
            } else {
                titleView?.text = bean.title
            }
        } else {
            val watchAdUnlocked = ServiceLocator.getInstance().getInputInterceptor().interceptBean(inputBean)
            if (bean.title != null && bean.title.contains("%d")) {
                titleView?.text = if (!watchAdUnlocked) String.format(
                    bean.title,
                    bean.multiPath.size
                ) else getFormattedString(R.string.watch_ad_unlock)
            } else {
                titleView?.text = if (!watchAdUnlocked) bean.title else getFormattedString(
                    R.string.watch_ad_unlock
                )
            }
        }
    }

    private fun showFaceDialog(
        message: String,
        positiveText: String?,
        okListener: DialogInterface.OnClickListener
    ) {
        // Returns without a dialog when the fragment has no activity or that activity is finishing
        // or destroyed. Cancel just dismisses, and the positive button runs okListener.
        val activity = fragment.activity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setMessage(message)
        builder.setNegativeButton(R.string.video_editor_cancel, null)
        builder.setPositiveButton(positiveText, okListener)
        builder.show()
    }

    /**
     * Shows one thumbnail per selected image and receives drag callbacks from ItemTouchCallback.
     * Moves change selectedImages in place while dragging, and the drop is then routed through
     * editCallback.
     */
    inner class ImageAdapter : RecyclerView.Adapter<MultiImageViewHolder>(),
        ItemTouchCallback.OnItemTouchListener {
        /**
         * Created on the first tap and reused after that, so its action listener stays bound to
         * the anchor of that first tap.
         */
        var popupWindow: ImagePopupWindow? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiImageViewHolder {
            val inflate = ServiceLocator.getInstance().getLayoutInflater(appContext)
                .inflate(R.layout.video_editor_3_simple_img_item, parent, false)
            return MultiImageViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: MultiImageViewHolder, position: Int) {
            // A tap hides the reorder tip. If the position is just past the last image and slots
            // remain, it opens the picker; otherwise it records replaceIndex and shows the edit
            // popup.
            holder.imageView.setOnClickListener {
                longPressTipView?.takeIf {
                    it.visibility == View.VISIBLE
                }?.also {
                    it.visibility = View.GONE
                }
                if (position == selectedImages.size && selectedImages.size < inputBean.multiPath.size) {
                    chooseImages(null)
                    return@setOnClickListener
                }
                replaceIndex = position
                showPopup(holder.itemView, position)
            }
            Glide.with(holder.imageView)
                .load(selectedImages[position].uri)
                .centerCrop()
                .into(holder.imageView)
            holder.ivEditTip.visibility = View.VISIBLE
        }

        override fun getItemCount() = selectedImages.size

        /**
         * A drop at the starting position does nothing. Otherwise the view is kept for shadow
         * cleanup and the move action goes through editCallback; cancelling that dialog reverts
         * the order through onPause.
         */
        override fun onDragEnd(position: Int, view: View) {
            dragEndPosition = position
            if (dragStartPosition == dragEndPosition) {
                return
            }
            pressedView = view
            editCallback.onWatchAdsClick(view, actionMove)
        }

        override fun onItemMove(from: Int, to: Int) {
            // When slots remain unfilled, a target at or past the selection size is pulled back by
            // one: with 3 images and 5 slots, to = 3 becomes 2.
            var realTo = to
            if (selectedImages.size < inputBean.multiPath.size) {
                if (realTo >= selectedImages.size) {
                    realTo -= 1
                }
            }
            if (firstMovedPosition == -1) {
                firstMovedPosition = from
            }
            lastMovedPosition = realTo
            // Moves the item by adjacent swaps so the items in between shift by one: moving from 0
            // to 2 turns [A, B, C] into [B, C, A].
            if (from < realTo) {
                for (i in from until realTo) {
                    Collections.swap(selectedImages, i, i + 1)
                }
            } else {
                for (i in from downTo realTo + 1) {
                    Collections.swap(selectedImages, i, i - 1)
                }
            }
            // resultImages is rebuilt on every step so it follows the order before the drop, but
            // no change event is dispatched here.
            resultImages.clear()
            resultImages.addAll(
                padList(
                    selectedImages,
                    inputBean.multiPath.size
                )
            )
            notifyItemMoved(from, realTo)
        }

        /**
         * Gives the lifted item a raised shadow, which the move action in ReorderCallback flattens
         * again.
         */
        override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
            dragStartPosition = viewHolder.adapterPosition
            if (viewHolder is MultiImageViewHolder) {
                val shadowView = viewHolder.shadowView
                shadowView.setDy(DensityUtil.dp2px(4f))
                shadowView.setCornerRadius(DensityUtil.dp2px(6f))
                shadowView.setShadowRadius(DensityUtil.dp2px(6f))
                shadowView.setShadowColor(Int.MIN_VALUE)
                shadowView.setInvalidateShadowOnSizeChanged(true)
                shadowView.invalidateShadow()
            }
        }

        fun showPopup(anchor: View, position: Int) {
            if (popupWindow != null) {
                popupWindow?.show(anchor, position)
                return
            }
            ImagePopupWindow(fragment.context).also {
                it.setOnClickListener(PopupActionListener(this@InputMultiImageComponent, anchor))
                it.show(anchor, position)
                popupWindow = it
            }
        }
    }

    /**
     * Holds the thumbnail, its shadow wrapper and the edit badge that is shown on every item.
     */
    class MultiImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageView: VeCornerImageView = itemView.findViewById(R.id.img)
        var shadowView: VeShadowLayout = itemView.findViewById(R.id.shadow_view)
        var ivEditTip: ImageView = itemView.findViewById(R.id.image_edit_tip_iv)
    }
}
