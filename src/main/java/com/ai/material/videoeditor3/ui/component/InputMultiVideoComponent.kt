/*
 * Collects an ordered list of videos for an input slot that can hold several of them, and shows
 * them as a horizontal strip of thumbnails. Picks, crops, replacements, deletions and drag
 * reorders all edit the shared videoList; each edit then calls onRelease to redraw and, except on
 * first load, dispatchInputChangeEvent. Choose, crop, replace and move go through
 * ComponentActionListener, an ad gate that later calls performAction. Picker and cropper results
 * come back through onActivityResult, routed by serialNo, secondSerial or REQUEST_CODE_REPLACE.
 * selectedIndex, pendingIndex and outputPath carry the target slot and crop file from the launch
 * to the result.
 */
package com.ai.material.videoeditor3.ui.component

import ads.WatchAdsActionBase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.ai.material.videoeditor3.widget.ItemTouchCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.InputBeanUtils
import com.yy.bi.videoeditor.widget.VeCornerImageView
import saveme.Save
import java.io.File
import java.util.Collections
import java.util.Locale

open class InputMultiVideoComponent(context: android.content.Context, parentContainer: ViewGroup) : BaseInputComponent<ArrayList<VideoData>>(context, parentContainer) {

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var chooseView: ImageView? = null
    private var videoGridView: RecyclerView? = null
    private var adapter: MultiVideoAdapter? = null
    /**
     * Slot index captured from selectedIndex when edit or move is chosen in the popup;
     * performAction reads it for the crop action.
     */
    private var pendingIndex: Int = 0
    /**
     * Crop destination set just before a crop starts; onActivityResult falls back to this file
     * when the cropper returns no parsed result.
     */
    private var outputPath: String? = null
    /**
     * Taken from the bound bean in onBeanBound and passed as the length limit of the multi-slot
     * picker.
     */
    private var maxLength = 0
    private val cropLimit = 0
    /**
     * Drag state: the positions are set by onDragStart and onDragEnd and read by onPause to undo a
     * move that was not confirmed.
     */
    private var dragItemView: View? = null
    private var dragFromPos: Int = 0
    private var dragToPos: Int = 0

    /**
     * Thumbnail width in pixels, used to work out the scroll offset in showVideos.
     */
    private val itemWidthPx: Int = DensityUtil.dp2px(64f)

    @Save
    @JvmField
    var videoList: ArrayList<VideoData> = arrayListOf()
    /**
     * Slot the user last tapped; the crop, replace and delete paths all read it.
     */
    private var selectedIndex = -1
    /**
     * Real range of the current drag as applied to videoList; -1 means no move has been recorded
     * yet.
     */
    private var moveFromIndex = -1
    private var moveToIndex = -1

    val chooseAction = "chooseVideo"
    val replaceAction = "replaceVideo"
    val cropAction = "cropVideo"
    val moveAction = "moveVideo"

    private val actionListener = ComponentActionListener(this)

    /**
     * Input counts as valid when the bean skips validation or at least one video is present; an
     * empty list shows the bean's tip only if showTip is set.
     */
    override fun handleInput(showTip: Boolean): Boolean {
        if (inputBean.ignoreValid) return true
        return if (videoList.isEmpty()) {
            if (showTip) {
                ServiceLocator.getInstance().toastService.showToast(inputBean.tips)
            }
            false
        } else true
    }

    /**
     * With more than one slot, builds one crop option per slot. A zero width, height or maxLength
     * on a slot falls back to the bean-wide value, and a slot mask is turned into a local path.
     * The current file paths are passed so the picker starts with them selected. With one slot or
     * none, it opens the plain picker with the bean's own maxLength.
     */
    fun launchMediaPicker() {
        if (inputBean.multiPath != null && inputBean.multiPath.size > 1) {
            val cropperOptions = arrayListOf<MediaCropOption>()
            for (bean in inputBean.multiPath) {
                cropperOptions.add(MediaCropOption().apply {
                    aspectX = if (bean.width == 0) inputBean.width else bean.width
                    aspectY = if (bean.height == 0) inputBean.height else bean.height
                    outputX = if (bean.width == 0) inputBean.width else bean.width
                    outputY = if (bean.height == 0) inputBean.height else bean.height
                    maxLength = if (bean.maxLength == 0) inputBean.maxLength else bean.maxLength
                    aspectRatioType = bean.aspectRatioType
                    if (bean.mask.isNullOrEmpty().not()) {
                        maskFilePath = resolveResourcePath(bean.mask)
                    }
                })
            }
            val selectedPaths = videoList.mapTo(arrayListOf()) { it.filepath }
            mediaPicker.startMediaPickerForResult(
                fragment, maxLength, cropLimit, arrayOf("mp4"),
                3, serialNo, true,
                inputBean.minPathCount == inputBean.multiPath.size,
                inputBean.minPathCount, inputBean.multiPath.size,
                selectedPaths, cropperOptions
            )
        } else {
            mediaPicker.startMediaPickerForResult(fragment, inputBean.maxLength, arrayOf("mp4"), 3, serialNo, false)
        }
    }

    /**
     * Deletes any old file at destPath so the result is not confused with stale output, then
     * starts the image cropper with the width and height as both aspect and output size. Its
     * result returns under secondSerial.
     */
    private fun cropImage(width: Int, height: Int, srcPath: String, destPath: String?) {
        if (destPath.isNullOrEmpty()) {
            ServiceLocator.getInstance().toastService.showToast("dstPath param error.")
            return
        }
        val dstFile = File(destPath).let { if (it.exists()) it else null }
        dstFile?.delete()
        val option = VEImageCropperActivity.CropOption().apply {
            aspectX = width
            aspectY = height
            outputX = width
            outputY = height
            outputFormat = 1
        }
        VEImageCropperActivity.start(fragment, Uri.fromFile(File(srcPath)), Uri.fromFile(File(destPath)), option, secondSerial)
    }

    /**
     * Same destination clearing as cropImage, then starts the video cropper with the slot size and
     * length limit. The result also returns under secondSerial.
     */
    private fun cropVideo(width: Int, height: Int, length: Long, srcPath: String, destPath: String?) {
        if (destPath.isNullOrEmpty()) {
            ServiceLocator.getInstance().toastService.showToast("dstPath param error.")
            return
        }
        val dstFile = File(destPath).let { if (it.exists()) it else null }
        dstFile?.delete()
        mediaPicker.startVideoCropperForResult(
            fragment, srcPath, destPath, length, width, height, 0,
            inputBean.aspectRatioType, true, secondSerial
        )
    }

    open fun getVideos(): List<VideoData> {
        return videoList
    }

    /**
     * Only a case-insensitive ".mp4" suffix counts as video; any other path is treated as an
     * image.
     */
    private fun isVideoPath(path: String?): Boolean {
        return path != null && path.lowercase(Locale.US).endsWith(".mp4")
    }

    /**
     * Puts the cropped item in place of the entry at selectedIndex, so selectedIndex must still
     * point at the slot the crop began from. A null result leaves the list unchanged and shows a
     * toast.
     */
    private fun applyCropResult(data: VideoData?) {
        if (data == null) {
            ServiceLocator.getInstance().toastService.showToast("crop result invalid.")
            return
        }
        videoList[selectedIndex] = data
        onRelease()
        dispatchInputChangeEvent()
    }

    /**
     * Replaces the whole list only when every resource converts. Any failure, including a missing
     * file or more resources than slots, is caught and leaves the old list in place. emitChange is
     * false for the initial load, so preloaded videos do not raise a change event.
     */
    private fun setVideos(videos: List<UriResource>, emitChange: Boolean) {
        if (videos.isEmpty()) return
        val resources = try {
            videos.toVideoDataList()
        } catch (ignored: Exception) {
            ServiceLocator.getInstance().toastService.showToast("VideoList contains error.")
            return
        }
        videoList.clear()
        videoList.addAll(resources)
        onRelease()
        if (emitChange) {
            dispatchInputChangeEvent()
        }
    }

    /**
     * Pairs the i-th resource with the i-th slot definition. The non-null assertion makes one bad
     * entry abort the whole conversion, which setVideos catches.
     */
    private fun List<UriResource>.toVideoDataList(): List<VideoData> {
        val result = arrayListOf<VideoData>()
        val multiPath = inputBean.multiPath
        forEachIndexed { index, uriResource ->
            result += createVideoData(uriResource.uri?.path, multiPath[index])!!
        }
        return result
    }

    /**
     * Returns null for an empty path, a file that does not exist, or a missing slot. Otherwise it
     * records whether the file is a video, plus the slot's own width, height and maxLength
     * (widened to Long), without the bean-wide fallbacks used elsewhere.
     */
    private fun createVideoData(filepath: String?, info: InputMultiBean?): VideoData? {
        if (filepath.isNullOrEmpty() || !File(filepath).exists() || info == null) return null
        return if (isVideoPath(filepath)) {
            VideoData(filepath, true, null, 0, 0, info.width, info.height, 0L, info.maxLength.toLong())
        } else {
            VideoData(filepath, false, null, 0, 0, info.width, info.height, 0L, info.maxLength.toLong())
        }
    }

    /**
     * The header is set up first, then the limit is stored, and the strip is drawn empty before
     * any videos preloaded from the bean are applied.
     */
    override fun onBeanBound(inflatedData: InputBean) {
        updateHeader(inflatedData)

        maxLength = inflatedData.maxLength
        onRelease()
        loadInitialVideos()
    }

    /**
     * Tapping the whole component goes through the ad gate as chooseAction; rootView is only set
     * once createView has run.
     */
    override fun initView() {
        rootView?.setOnClickListener {
            actionListener.onWatchAdsClick(it, chooseAction)
        }
    }

    /**
     * Uses the selected slot's maxLength directly. The result comes back under
     * REQUEST_CODE_REPLACE and is then cropped in handlePickedResource.
     */
    private fun pickReplacementVideo() {
        mediaPicker.startMediaPickerForResult(
            fragment,
            inputBean.multiPath[selectedIndex].maxLength,
            arrayOf("mp4"),
            3,
            REQUEST_CODE_REPLACE,
            false
        )
    }

    /**
     * Builds the view tree and a horizontal strip, and keeps references to the title, the choose
     * button and the list.
     */
    override fun createView(inflater: LayoutInflater, parentContainer: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_multi_video, parentContainer, false)
        titleView = rootView!!.findViewById(R.id.title_tv)
        chooseView = rootView!!.findViewById(R.id.choose_tv)
        videoGridView = rootView!!.findViewById(R.id.choose_gridview)
        adapter = MultiVideoAdapter()
        videoGridView?.adapter = adapter
        videoGridView?.layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        return rootView!!
    }

    /**
     * The title is the unlock text when the interceptor claims the bean; otherwise a "%d" in the
     * title is filled with the slot count. For example, "Pick %d clips" with three slots becomes
     * "Pick 3 clips". With a single slot the strip is pinned to the parent's end and no drag
     * helper is attached; with several slots, drag-to-reorder is enabled.
     */
    open fun updateHeader(inflatedData: InputBean) {
        if (ServiceLocator.getInstance().inputInterceptor.interceptBean(inputBean)) {
            titleView?.text = getFormattedString(R.string.watch_ad_unlock)
        } else if (inflatedData.title.contains("%d")) {
            titleView?.run { text = String.format(inflatedData.title, inflatedData.multiPath.size) }
        } else {
            titleView?.text = inflatedData.title
        }
        if (inflatedData.multiPath.size == 1) {
            // Assumes the list sits in a RelativeLayout; any other parent makes this cast throw.
            val layoutParams2 = videoGridView?.layoutParams as RelativeLayout.LayoutParams
            layoutParams2.topMargin = 0
            layoutParams2.leftMargin = 0
            layoutParams2.rightMargin = -DensityUtil.dip2px(12f)
            layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            adapter?.let {
                ItemTouchHelper(ItemTouchCallback(it)).attachToRecyclerView(videoGridView)
            }
        }
    }

    /**
     * Returns true for the three request codes this component launches, so the caller stops
     * routing; any other code returns false. A cancelled or empty result still counts as handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            serialNo -> {
                val videos = mediaPicker.parseVideoResults(requestCode, resultCode, data)
                if (videos != null) {
                    setVideos(videos, true)
                }
                return true
            }
            secondSerial -> {
                val result = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
                if (result != null) {
                    applyCropResult(VideoData.fromCropResult(result))
                } else if (resultCode == Activity.RESULT_OK && outputPath != null && File(outputPath!!).exists()) {
                    applyCropResult(createVideoData(outputPath, inputBean.multiPath.getOrNull(selectedIndex)))
                }
                return true
            }
            REQUEST_CODE_REPLACE -> {
                // The replacement result is parsed as image results and only the first pick is
                // used.
                val videos = mediaPicker.parseImageResults(requestCode, resultCode, data)
                val first = videos?.firstOrNull()
                if (first != null) {
                    handlePickedResource(first)
                }
                return true
            }
        }
        return false
    }

    /**
     * Crops the replacement to the selected slot's size, falling back to bean-wide values for zero
     * fields. The output name holds serialNo, secondSerial and the slot index, so each slot reuses
     * one file per type. For example, slot 2 gets "imvc_vid_wtp_<serial>_<second>_2.mp4".
     */
    private fun handlePickedResource(resource: UriResource) {
        val filepath = resource.uri.path
        if (filepath == null) {
            ServiceLocator.getInstance().toastService.showToast("filepath invalid.")
            return
        }
        val index = selectedIndex
        val info = inputBean.multiPath[index]
        val width = if (info.width == 0) inputBean.width else info.width
        val height = if (info.height == 0) inputBean.height else info.height
        val maxLength = if (info.maxLength == 0) inputBean.maxLength else info.maxLength
        if (isVideoPath(filepath)) {
            outputPath = resolveResourcePath("imvc_vid_wtp_${serialNo}_${secondSerial}_$index.mp4")
            cropVideo(width, height, maxLength.toLong(), filepath, outputPath)
        } else {
            outputPath = resolveResourcePath("imvc_img_wtp_${serialNo}_${secondSerial}_$index.png")
            cropImage(width, height, filepath, outputPath)
        }
    }

    /**
     * Preloads resources already stored in the bean without raising a change event.
     */
    private fun loadInitialVideos() {
        InputBeanUtils.getUriResources(inputBean)?.let {
            if (it.isNotEmpty()) {
                setVideos(it, false)
            }
        }
    }

    /**
     * Does nothing for one slot or none. useDefault forces the plain multi-video title even when
     * the interceptor would show the unlock text.
     */
    private fun updateTitle(useDefault: Boolean) {
        if (inputBean.multiPath.size > 1) {
            if (useDefault) {
                titleView?.text = getFormattedString(R.string.video_editor_multi_video_title)
            } else {
                val text = if (ServiceLocator.getInstance().inputInterceptor.interceptBean(inputBean)) {
                    getFormattedString(R.string.watch_ad_unlock)
                } else {
                    getFormattedString(R.string.video_editor_multi_video_title)
                }
                titleView?.text = text
            }
        }
    }

    /**
     * Shows the choose button when the list is empty and the thumbnail strip otherwise. The scroll
     * is posted 100 ms later to run after the data change; its offset is the video count times the
     * item width, for example 3 × 64dp.
     */
    open fun showVideos(videoList: ArrayList<VideoData>) {
        if (videoList.isNotEmpty()) {
            chooseView?.visibility = View.GONE
            videoGridView?.visibility = View.VISIBLE
        } else {
            chooseView?.visibility = View.VISIBLE
            videoGridView?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        //滚动到最右边
        getRootView().postDelayed({
            videoGridView?.scrollTo(videoList.size * itemWidthPx, 0)
        }, 100)
    }

    override fun onRelease() {
        showVideos(videoList)
    }

    /**
     * Adapter over videoList. When the list holds fewer videos than there are slots, it shows one
     * extra trailing "add" cell; it also reports drag moves and drag ends.
     */
    inner class MultiVideoAdapter : RecyclerView.Adapter<MultiResourceViewHolder>(), ItemTouchCallback.OnItemTouchListener {
        private var popupWindow: ImagePopupWindow? = null

        /**
         * A target on the trailing add cell is pulled back by one so the add cell stays last.
         * Adjacent swaps then shift the item step by step. For example, with 2 of 3 slots filled,
         * dragging item 0 onto position 2 gives target 1 and one swap of 0 and 1. moveFromIndex
         * keeps the first source of the drag, and moveToIndex follows the latest target.
         */
        override fun onItemMove(source: Int, target: Int) {
            val clampedTarget = if (videoList.size < inputBean.multiPath.size && target >= videoList.size) {
                target - 1
            } else {
                target
            }
            if (moveFromIndex == -1) {
                moveFromIndex = source
            }
            moveToIndex = clampedTarget
            if (source < clampedTarget) {
                var i = source
                while (i < clampedTarget) {
                    Collections.swap(videoList, i, i + 1)
                    i++
                }
            } else {
                var i = source
                while (i >= clampedTarget + 1) {
                    Collections.swap(videoList, i, i - 1)
                    i--
                }
            }
            notifyItemMoved(source, clampedTarget)
        }

        /**
         * A drop at its start position is ignored. Otherwise the move must pass the ad gate:
         * performAction confirms it, while onPause or cancelling undoes it.
         */
        override fun onDragEnd(position: Int, v: View) {
            dragToPos = position
            if (dragFromPos == dragToPos) {
                return
            }
            dragItemView = v;
            actionListener.onWatchAdsClick(v, moveAction)
        }

        /**
         * Resets the move range so each drag is recorded from its own start.
         */
        override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
            dragFromPos = viewHolder.adapterPosition;
            moveFromIndex = -1
            moveToIndex = -1
        }

        /**
         * For example, 2 videos and 3 slots give 3 cells; a full list gives exactly one cell per
         * video.
         */
        override fun getItemCount(): Int {
            return if (videoList.size < inputBean.multiPath.size)
                videoList.size + 1
            else
                videoList.size
        }

        /**
         * The cell at index videoList.size is the add cell. Tapping it opens the picker only while
         * slots remain; tapping any other cell selects it and opens the edit popup.
         */
        override fun onBindViewHolder(holder: MultiResourceViewHolder, position: Int) {
            val imageView = holder.imageView
            imageView.setOnClickListener {
                if (position == videoList.size && videoList.size < inputBean.multiPath.size) {
                    launchMediaPicker()
                } else {
                    selectedIndex = position
                    showPopup(holder.itemView, position)
                }
            }
            if (position == videoList.size) {
                imageView.run {
                    if (inputBean.multiPath.size == videoList.size) {
                        background = null
                        setImageDrawable(null)
                    } else {
                        setBackgroundResource(R.drawable.video_editor_img_add_normal)
                        setImageResource(R.drawable.video_editor_ic_choose_img_add)
                        holder.ivEditTip.visibility = View.GONE
                    }
                }
            } else {
                // Skipping both caches makes every bind decode the file again, so a crop rewritten
                // to the same path shows its new content.
                Glide.with(imageView).load(File(videoList[position].filepath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(imageView)
                holder.ivEditTip.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiResourceViewHolder {
            val layoutInflater = ServiceLocator.getInstance().getLayoutInflater(appContext)
            val cardView = layoutInflater.inflate(R.layout.video_editor_3_simple_img_item, parent, false)
            return MultiResourceViewHolder(cardView)
        }

        /**
         * The popup is created once and reused for later taps; selectedIndex, set before this
         * call, tells each button which slot to act on.
         */
        private fun showPopup(view: View, position: Int) {
            if (popupWindow != null) {
                popupWindow?.show(view, position)
            } else {
                popupWindow = ImagePopupWindow(fragment.context).apply {
                    setOnClickListener {
                        when (it.id) {
                            R.id.id_btn_edit -> {
                                popupWindow?.dismiss()
                                pendingIndex = selectedIndex
                                actionListener.onWatchAdsClick(view, cropAction)
                            }

                            R.id.id_btn_replace -> {
                                popupWindow?.dismiss()
                                actionListener.onWatchAdsClick(view, replaceAction)
                            }

                            // Delete skips the ad gate and ignores an index that is out of range,
                            // then redraws and raises a change event.
                            R.id.id_btn_delete -> {
                                popupWindow?.dismiss()
                                if (selectedIndex in videoList.indices) {
                                    videoList.removeAt(selectedIndex)
                                }
                                onRelease()
                                dispatchInputChangeEvent()
                            }

                            R.id.id_btn_move -> {
                                pendingIndex = selectedIndex
                                actionListener.onWatchAdsClick(view, moveAction)
                            }
                        }
                    }
                }.also { it.show(view, position) }
            }
        }
    }

    inner class MultiResourceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageView: VeCornerImageView = itemView.findViewById(R.id.img)
        var ivEditTip: ImageView = itemView.findViewById(R.id.image_edit_tip_iv)
    }

    /**
     * Bridges the ad flow to the component. Ads are reported as needed only once at least one
     * video exists, and performAction runs the chosen action once the flow lets it through.
     */
    class ComponentActionListener(private val owner: InputMultiVideoComponent) : WatchAdsActionBase() {
        override fun getContext(): Context = owner.fragment.requireContext()

        override fun getInputBean(): InputBean? = owner.inputBean

        override fun shouldShowAds(): Boolean = owner.videoList.isNotEmpty()

        /**
         * Dispatches on the action string. Choose resets the title and opens the picker; replace
         * opens the single-file picker. Crop sends the slot's file to the matching cropper, using
         * the same output naming as handlePickedResource. Move, if the recorded range moved,
         * redraws and raises a change event.
         */
        override fun performAction(actionType: String) {
            if (actionType == owner.chooseAction) {
                owner.updateTitle(true)
                owner.launchMediaPicker()
            } else if (actionType == owner.replaceAction) {
                owner.pickReplacementVideo()
            } else if (actionType == owner.cropAction) {
                val position = owner.pendingIndex ?: return
                val info = owner.inputBean.multiPath[position]
                val filepath = owner.videoList[position].filepath
                val width = if (info.width == 0) owner.inputBean.width else info.width
                val height = if (info.height == 0) owner.inputBean.height else info.height
                val maxLength = if (info.maxLength == 0) owner.inputBean.maxLength else info.maxLength
                if (owner.isVideoPath(filepath)) {
                    owner.outputPath = owner.resolveResourcePath("imvc_vid_wtp_${owner.serialNo}_${owner.secondSerial}_$position.mp4")
                    owner.cropVideo(width, height, maxLength.toLong(), filepath, owner.outputPath)
                } else {
                    owner.outputPath = owner.resolveResourcePath("imvc_img_wtp_${owner.serialNo}_${owner.secondSerial}_$position.png")
                    owner.cropImage(width, height, filepath, owner.outputPath)
                }
            } else if (actionType == owner.moveAction) {
                // When the drag ended where it began, nothing changed, so no event is raised; both
                // indices are cleared either way.
                if (owner.moveFromIndex != owner.moveToIndex) {
                    owner.adapter?.notifyDataSetChanged()
                    owner.dispatchInputChangeEvent()
                }
                owner.moveFromIndex = -1
                owner.moveToIndex = -1
            }
        }

        // Moves the dragged item back to where the drag started.
        override fun onPause() {
            // Replays single-step moves from the drop point back toward the start. For example, a
            // drag from 0 to 2 calls onItemMove(2,1) and then onItemMove(1,0). A drag from 2 to 0
            // calls onItemMove(0,1) and then onItemMove(1,2). The drag positions are then zeroed.
            if (owner.dragFromPos == owner.dragToPos) {
                return
            }
            if (owner.dragToPos > owner.dragFromPos) {
                for (i in 1..owner.dragToPos - owner.dragFromPos) {
                    owner.adapter?.onItemMove(owner.dragToPos - i + 1, owner.dragToPos - i)
                }
            } else {
                for (i in -1 downTo owner.dragToPos - owner.dragFromPos) {
                    owner.adapter?.onItemMove(owner.dragToPos - i - 1, owner.dragToPos - i)
                }
            }
            owner.dragFromPos = 0
            owner.dragToPos = 0
        }

        /**
         * Cancelling the dialog undoes an unconfirmed drag in the same way as onPause.
         */
        override fun onDialogCancelled() {
            onPause()
        }
    }

    companion object {
        /**
         * Request code that onActivityResult uses to recognise results from the replacement
         * picker.
         */
        private const val REQUEST_CODE_REPLACE = 1009
    }
}
