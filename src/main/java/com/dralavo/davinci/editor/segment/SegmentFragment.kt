/*
 * Runs a segment (cut-out) editing screen. It picks an image through the image-picker component
 * and copies it into a temp cache. It then asks the shared SegmentViewModel for a mask, shows the
 * image and mask in gestureImageView, and exports the result on a background coroutine. Observers
 * on the view model's list and selection LiveData drive the adapter and the image view. The child
 * SegmentToolFragment reports tool actions back through SegmentOperateListener and also receives
 * the image view's callbacks. Each item's mask state is saved into its SegmentItem.state on exit
 * or export and restored when it is selected again.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.util.AnalyticsDelegate
import com.dralavo.davinci.util.BitmapUtils
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.davinci.util.DavinciLog
import model.SegmentItem
import kotlinx.android.synthetic.main.de_fragment_segment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SegmentFragment : DeBaseFragment(), SegmentToolFragment.SegmentOperateListener {

    /**
     * Scoped to the activity, so the segment list, selection and pending replacement outlive this
     * fragment's view.
     */
    private val viewModel by activityViewModels<SegmentViewModel>()
    /**
     * Lazy, so one instance is both placed in the layout and registered as listener and image-view
     * callback.
     */
    private val segmentToolFragment by lazy { SegmentToolFragment() }
    /**
     * Set in onAttach; the lazy adapter reads it, so the adapter must not be touched before
     * attach.
     */
    private lateinit var appContext: Context
    private val adapter by lazy {
        SegmentAdapter(
            appContext
        )
    }
    /**
     * Null until inflateGuideView runs; the confirm button hides it.
     */
    private var guideView: View? = null

    val currentImagePath: String?
        get() = viewModel.selectedSegment?.imagePath

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The stored application context serves the adapter, layout manager, bitmap decoding,
        // cache directory and toast.
        appContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_segment, container, false)
    }

    /**
     * initView must run first so the adapter and child fragment exist before initListener
     * registers observers that use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        notifyEditorCallbacks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun inflateGuideView() {
        // Acts only while the stub can still be found in the view; otherwise nothing happens.
        view?.findViewById<ViewStub>(R.id.guideViewStub)?.apply {
            guideView = inflate().apply {
                setOnClickListener(GuideClickListener)
            }
        }
    }

    private fun initView() {
        // commitAllowingStateLoss lets this transaction go through even if the host state has
        // already been saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.editToolLayout, segmentToolFragment, "segment_tool_frag_tag")
            .commitAllowingStateLoss()
        gestureImageView.setZoomViewShape(0)

        recyclerView.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    private fun initListener() {

        closeSegmentIv.setOnClickListener {
            exitEditor()
        }

        // Exports with mode 1 only when an item is selected; with no selection the click just
        // hides the guide.
        confirmSegmentIv.setOnClickListener {
            guideView?.isVisible = false
            viewModel.selectedSegment?.let {
                exportResult(it, 1)
                AnalyticsDelegate.onEvent("DavinciSegmentExportClick")
            }
        }

        // The item to replace is parked in the view model and read back, then cleared, when
        // request 1003 returns.
        replaceSegmentBtn.setOnClickListener {
            viewModel.currentSegment = viewModel.selectedSegment
            launchImagePicker(1003)
            AnalyticsDelegate.onEvent("DavinciSegmentReplaceBtnClick")
        }

        adapter.itemClickListener = SegmentItemClickListener(this)
        viewModel.segmentItemsLiveData.observe(viewLifecycleOwner, Observer {
            // A trailing EMPTY placeholder is added below ten items: three items give four
            // entries, ten give ten, and a null list gives only the placeholder.
            val list = mutableListOf<SegmentItem>().apply {
                if (it != null) addAll(it)
                if (size < 10) {
                    add(SegmentItem.EMPTY)
                }
            }
            adapter.submitList(list)
            if (list.isEmpty()) {
                exitEditor()//关闭抠图界面
            }
        })

        viewModel.selectedSegmentLiveData.observe(viewLifecycleOwner, Observer { selected ->
            adapter.setSelectedItem(selected)
            // A null imagePath becomes an empty path, which fails the exists check and clears the
            // view.
            if (selected != null && File(selected.imagePath ?: "").exists()) {
                gestureImageView.clearMaskBitmap()
                gestureImageView.setImageURI(Uri.fromFile(File(selected.imagePath ?: "")))
                gestureImageView.reset()
                // A saved mask file is decoded and shown directly; only when it is missing does
                // generateMask run.
                selected.maskPath?.takeIf { File(it).exists() }?.let {
                    //如果mask 存在的话也加载出来
                    val mask = BitmapUtils.decodeFile(appContext, it)
                    gestureImageView.initMask(mask)
                } ?: generateMask(selected)
                // Saved state is restored after the image and mask are loaded so it applies on top
                // of them.
                restoreMaskState(selected)
                // Tool mode 1 turns mask mode on, matching what onEraserSelected does.
                gestureImageView.setMaskMode(segmentToolFragment.getToolMode() == 1)
            } else {
                gestureImageView.clearMaskBitmap()
                gestureImageView.setImageBitmap(null)
            }
        })

        segmentToolFragment.setListener(this)
        gestureImageView.setICallback(segmentToolFragment)

    }

    private fun notifyEditorCallbacks() {
        // Any previous ad is destroyed before a new one is preloaded.
        DavinciComponents.provideDavinciAd()?.destroyAd(requireActivity())
        DavinciComponents.provideDavinciAd()?.preload(requireActivity())
    }

    private fun restoreMaskState(segmentItem: SegmentItem?) {
        segmentItem?.let {
            gestureImageView?.onRestoreInstanceStateSerializable(segmentItem.state)
        }
    }

    /**
     * Shows progress, then observes the view model's result: 0 means success and anything else
     * shows a failure toast. On success the mask is loaded and exported with mode 1, but only if
     * the same item is still selected, so a late result cannot replace the mask of a newly chosen
     * item.
     */
    private fun generateMask(
        selected: SegmentItem
    ) {
        showProgressDialog(getString(R.string.de_pic_identifying), R.drawable.davinci_make_segment_progress)
        viewModel.generateMask(selected).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            hideProgressDialog()
            when (it) {
                0 -> {
                    if (viewModel.selectedSegment == selected) {
                        gestureImageView.clearMaskBitmap()
                        loadMaskAndExport(
                            selected,
                            1
                        )

                    }
                }

                else -> {
                    showToast(R.string.de_failed_to_generate_mask)
                }
            }
        })
    }

    /**
     * Decodes the item's mask file into the image view and then exports it. A decode exception, a
     * null maskPath or a missing file ends with the portrait-picture toast. The mode is passed
     * through unchanged: 1 from generateMask, 2 from onHeaderClick.
     */
    fun loadMaskAndExport(
        selected: SegmentItem,
        mode: Int
    ) {
        if (isDetached) {
            return
        }
        selected.maskPath?.takeIf { File(it).exists() }?.let {
            val mask = try {
                BitmapUtils.decodeFile(appContext, it)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(R.string.de_choose_portrait_pic)
                return
            }

            gestureImageView?.let { iv ->
                iv.initMask(mask)
                exportResult(selected, mode)
            }

            // This return leaves the function, so the run branch only handles a null maskPath or a
            // missing mask file.
            return
        } ?: kotlin.run {
            showToast(R.string.de_choose_portrait_pic)
        }
    }

    /**
     * Returns false and shows the apply dialog while the image view reports changes; "yes"
     * exports, and "no" exits without exporting.
     */
    fun canLeavePage(): Boolean {
        if (gestureImageView.hasChanged()) {
            showApplyDialog { _, _ ->
                exitEditor()
            }
            return false
        }
        return true
    }

    /**
     * Switches the host back to the editor page, clears the changed flag so canLeavePage then
     * returns true, and stores the selected item's mask state.
     */
    private fun exitEditor() {
        (activity as? DavinciEditorActivity)?.showEditorPage()
        // reset changed flag
        gestureImageView.setHasChanged(false)
        saveMaskState()
    }

    private fun saveMaskState() {
        viewModel.selectedSegment?.let {
            gestureImageView?.onSaveInstanceStateSerializable(it.state)
        }
    }

    /**
     * An item missing its image, mask or item itself just exits, and a missing image file shows a
     * toast and stays on this screen. Otherwise a progress dialog is shown and the export runs on
     * Dispatchers.Default inside lifecycleScope, so it is cancelled with the fragment's lifecycle.
     */
    fun exportResult(selected: SegmentItem?, mode: Int) {
        DavinciLog.instance.logDebug(TAG, "exportResult() called with: item = $selected, typeSeg = $mode")
        if (selected == null || selected.imagePath == null || selected.maskPath == null) {
            exitEditor()
            return
        }
        val image = File(selected.imagePath).let {
            if (!it.exists()) {
                showToast(R.string.de_image_is_not_exist, it.name)
                DavinciLog.instance.logError(TAG, "${it.absolutePath} is not exist")
                return
            } else {
                it
            }
        }

        showProgressDialog(getString(R.string.de_pic_editing), R.drawable.davinci_make_segment_progress)
        lifecycleScope.launch(Dispatchers.Default) {
            // 要求存入文件缓存
            exportResultInBackground(this@SegmentFragment , selected, image, mode)
        }
    }

    /**
     * The request code comes back in onActivityResult: 1001 and 1002 add an item, and 1003
     * replaces one.
     */
    private fun launchImagePicker(requestCode: Int) {
        DavinciComponents.provideImagePicker()?.apply {
            pickSingle(this@SegmentFragment, 3, false, 0, true, 0f, requestCode)
        }
    }

    /**
     * Handles an export's integer result. Code 0 with a DavinciEditorActivity host logs events and
     * shows the segmentPath with the item's tag. Codes 1 to 3 each show their own toast, and other
     * codes show nothing. In every case the changed flag is cleared and the mask state saved.
     */
    fun onExportResult(selected: SegmentItem, errorCode: Int, mode: Int) {
        if (isDetached) {
            return
        }
        when (errorCode) {
            0 -> {
                (activity as? DavinciEditorActivity)?.apply {
                    if (mode == 2) {
                        AnalyticsDelegate.onEvent("DavinciHeadSegmentSuccess")
                    }
                    AnalyticsDelegate.onEvent("DavinciSegmentAddedEvent")
                    selected.segmentPath?.let { showEditResult(it, selected.tag) }
                }
            }

            1 -> {
                showToast(R.string.de_failed_to_cache_segment_image)
            }

            2 -> {
                showToast(R.string.de_no_free_space)
            }

            3 -> {
                showToast(R.string.de_failed_to_cache_image)
            }
        }
        gestureImageView?.setHasChanged(false)
        saveMaskState()
    }

    /**
     * Painting turns mask mode off and erasing turns it on.
     */
    override fun onPaintSelected() {
        gestureImageView.setMaskMode(false)
    }

    override fun onEraserSelected() {
        gestureImageView.setMaskMode(true)
    }

    override fun onUndo() {
        gestureImageView.undo()
    }

    override fun onRedo() {
        gestureImageView.redo()
    }

    /**
     * Follows the same flow as generateMask but uses the head mask and exports with mode 2, which
     * adds an extra success event in onExportResult.
     */
    override fun onHeaderClick() {
        val selected = viewModel.selectedSegment
        selected?.let {
            showProgressDialog(getString(R.string.de_pic_identifying), R.drawable.davinci_make_segment_progress)
            AnalyticsDelegate.onEvent("DavinciHeadSegmentClick")
            viewModel.generateHeadMask(selected).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                hideProgressDialog()
                if (it == 0) {
                    if (viewModel.selectedSegment == selected) {
                        gestureImageView.clearMaskBitmap()
                        loadMaskAndExport(
                            selected,
                            2
                        )
                    }
                } else {
                    showToast(R.string.de_failed_to_generate_mask)
                }
            })
        }
    }


    override fun onProgressCommitted(progress: Int) {
        gestureImageView.setMaskPaintWidth(progress)
    }

    fun onAddSegmentRequested(from: String) {
        // Counts the view model's list, not the adapter's, so the EMPTY placeholder is excluded; a
        // null list counts as 0.
        if (viewModel.segmentItemsLiveData.value?.size ?: 0 >= 10) {
            Toast.makeText(appContext, "Support up to 10 pictures", Toast.LENGTH_LONG).show()
            return
        }
        // "1" maps to request 1001 and any other value to 1002.
        if (from == "1") launchImagePicker(1001) else launchImagePicker(1002)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A null path means nothing was picked, and the editor is exited. Events record the
            // source (1001 as "1", else "2") and success as "1" or "0"; only 1001 hides the ad.
            1001, 1002 -> {
                DavinciComponents.provideImagePicker()?.let { picker ->
                    val path = picker.getPickedPath(requestCode, resultCode, data)
                    val isSuccess = if (path != null) {
                        if (requestCode == 1001) {
                            DavinciComponents.provideDavinciAd()?.hideAd(requireActivity())
                        }
                        onAddOrReplaceSegmentItem(path, null)
                        "1"
                    } else {
                        exitEditor()
                        "0"
                    }
                    val providerId = if (requestCode == 1001) "1" else "2"
                    AnalyticsDelegate.onEvent("DavinciLocalCutClick", hashMapOf("key1" to providerId, "key2" to isSuccess))
                }
            }

            // Replaces the parked item only when a path comes back.
            1003 -> {
                DavinciComponents.provideImagePicker()?.getPickedPath(requestCode, resultCode, data)
                    ?.also { path ->
                        onAddOrReplaceSegmentItem(path, viewModel.currentSegment)
                        viewModel.currentSegment = null
                    }
            }
        }
    }

    /**
     * After copyToCache runs on Dispatchers.Default, its output file is used if it exists, else
     * the picked path. The output file name has an elapsedRealtime prefix, e.g.
     * "123456-photo.jpg", so repeated picks of one file don't collide. A replacement reuses the
     * parked item; otherwise a new item is selected and added. segmentPath is cleared so an old
     * result is not shown, and a new mask is always generated.
     */
    private fun onAddOrReplaceSegmentItem(
        path: String,
        currentSegment: SegmentItem?
    ) = lifecycleScope.launch {
        val tmp = File(path).let {
            File(
                CacheDirs.getTempCacheDir(
                    appContext
                ), "${SystemClock.elapsedRealtime()}-${it.name}"
            ).also { out ->
                withContext(Dispatchers.Default) {
                    copyToCache(it, out)
                }
            }
        }

        val item = (currentSegment ?: SegmentItem()).apply {
            imagePath = if (tmp.exists()) tmp.absolutePath else path
            // reset
            segmentPath = null
            viewModel.selectedSegment = this
            if (currentSegment == null) {
                viewModel.addSegment(this)
            }
        }
        gestureImageView.also { iv ->
            iv.clearMaskBitmap()
            iv.setImageURI(Uri.fromFile(File(item.imagePath ?: "")))
            iv.reset()
            generateMask(item)
        }
    }

    /**
     * Simulates a click on the first adapter item with this tag, always passing position 0; a null
     * tag does nothing.
     */
    fun selectAdapterItemByTag(it: String?) {
        it ?: return
        adapter.currentList.firstOrNull { i -> i.tag == it }?.let { item ->
            adapter.itemClickListener?.onItemClick(item, 0)
        }
    }

    /**
     * True for a non-empty list; a null list gives false.
     */
    fun hasSegmentItems(): Boolean {
        return viewModel.segmentItemsLiveData.value?.size?.compareTo(0) == 1
    }

    /**
     * Removes the segment with this tag from the view model.
     */
    fun selectSegmentTag(it: String) {
        viewModel.removeSegment(it)
    }

    /**
     * "Yes" exports the selected item with mode 1; "no" runs the caller's listener.
     */
    fun showApplyDialog(listener: (DialogInterface?, Int) -> Unit) = showDialog(
        message = getString(R.string.de_do_you_want_do_apply_this_change),
        positiveText = getString(R.string.de_yes),
        positiveListener = { _, _ ->
            // export result
            exportResult(viewModel.selectedSegment, 1)
        },
        negativeText = getString(R.string.de_no),
        negativeListener = listener
    )

    companion object {
        @JvmStatic
        fun createFragment(): SegmentFragment {
            return SegmentFragment()
        }

        // Tag used for DavinciLog messages.
        private const val TAG = "SegmentFragment"
    }
}
