/*
 * Keeps the list of segment items and the selected item as LiveData, and turns a segment's image
 * into a mask PNG in the temp cache dir. addSegment and removeSegment change one shared list in
 * place and post it again. generateHeadMask and generateMask work on Dispatchers.Default. Each
 * returns a fresh LiveData at once, which later gets 0 on success, 1 if decoding fails, 2 if no
 * mask comes back, or 3 if writing fails. Both write to "<id>_mask", so a later run for the same
 * id overwrites the earlier file and maskPath.
 */
package com.dralavo.davinci.editor.segment

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.MaskProcessor
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.util.BitmapRecycleUtil
import com.dralavo.davinci.util.BitmapUtils
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.module.davincijni.DavinciNative
import model.SegmentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

class SegmentViewModel(
    private val appContext: Application,
) : AndroidViewModel(appContext) {

    // all segments
    val segmentItemsLiveData = MutableLiveData<ArrayList<SegmentItem>>()

    // current selected segment
    val selectedSegmentLiveData = MutableLiveData<SegmentItem?>()
    /**
     * The setter posts only when the new item differs by equals from the current value. Because
     * postValue delivers later, the getter can still return the old item right after a set.
     */
    var selectedSegment: SegmentItem?
        get() = selectedSegmentLiveData.value
        set(value) {
            if (value != selectedSegmentLiveData.value) {
                selectedSegmentLiveData.postValue(value)
            }
        }

    var currentSegment: SegmentItem? = null

    // list created by addSegment before any value was delivered, shared by later adds
    private var pendingSegments: ArrayList<SegmentItem>? = null

    /**
     * The lock stops two threads from each creating a list. Until the first post is delivered,
     * value stays null, so pendingSegments lets later adds reuse that list. For example, adding a
     * and then b before delivery posts the same list object twice, ending as [a, b].
     */
    fun addSegment(item: SegmentItem) = synchronized(this) {
        val segments = segmentItemsLiveData.value ?: pendingSegments
            ?: arrayListOf<SegmentItem>().also { pendingSegments = it }
        segments.add(item)
        segmentItemsLiveData.postValue(segments)
    }

    fun generateHeadMask(segmentItem: SegmentItem): LiveData<Int> {
        val livedata = MutableLiveData<Int>()
        viewModelScope.launch(Dispatchers.Default) {
            // file to original matting bitmap
            val originMatting = BitmapUtils.decodeFile(appContext, segmentItem.imagePath)
            if (originMatting == null) {
                livedata.postValue(1)
                return@launch
            }

            // If provideSegment returns null, the result is null and code 2 is posted.
            val processedBitmap = DavinciComponents.provideSegment()?.headAlphaMask(originMatting, SegmentConstants.MASK_PARAM)

            // Recycles the source only when headAlphaMask returned a different instance, so the
            // bitmap about to be saved stays usable.
            if (originMatting != processedBitmap) {
                // release to origin one
                BitmapRecycleUtil.recycle(originMatting)
            }

            if (processedBitmap == null) {
                livedata.postValue(2)
                return@launch
            }

            try {
                val dir = CacheDirs.getTempCacheDir(appContext)
                val mattingFile = File(dir, segmentItem.id + "_mask")
                if (mattingFile.parentFile?.exists() == false) mattingFile.parentFile?.mkdirs()
                FileOutputStream(mattingFile).use {
                    processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    // maskPath is set only after compress returns. If writing throws, the catch
                    // clears maskPath back to null.
                    segmentItem.maskPath = mattingFile.absolutePath
                }
                // release
                BitmapRecycleUtil.recycle(processedBitmap)
                livedata.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                segmentItem.maskPath = null
                livedata.postValue(3)
            }
        }

        return livedata
    }

    fun generateMask(segmentItem: SegmentItem): LiveData<Int> {
        val livedata = MutableLiveData<Int>()
        viewModelScope.launch(Dispatchers.Default) {
            System.gc()

            // decode origin bitmap
            val originMatting = BitmapUtils.decodeToScreen(appContext, Uri.fromFile(File(segmentItem.imagePath)))

            if (originMatting == null) {
                livedata.postValue(1)
                return@launch
            }

            // do the segment
            var processedBitmap = DavinciComponents.provideSegment()?.segmentMask(originMatting)
            BitmapRecycleUtil.recycle(originMatting)

            if (processedBitmap == null) {
                livedata.postValue(2)
                return@launch
            }

            // niceMask and thresholdMask change pixels in place, so an immutable result is first
            // copied to a mutable bitmap with the same config.
            if (!processedBitmap.isMutable) {
                processedBitmap = processedBitmap.copy(processedBitmap.config, true)
            }

            // process the mask
            DavinciNative.niceMask(processedBitmap, 60, 5, 5)

            BitmapUtils.thresholdMask(processedBitmap, 30, SegmentConstants.MASK_PARAM)

            try {
                val dir = CacheDirs.getTempCacheDir(appContext)
                val mattingFile = File(dir, segmentItem.id + "_mask")
                if (mattingFile.parentFile?.exists() == false) mattingFile.parentFile?.mkdirs()
                FileOutputStream(mattingFile).use {
                    processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    segmentItem.maskPath = mattingFile.absolutePath
                }
                // release
                BitmapRecycleUtil.recycle(processedBitmap)
                livedata.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                segmentItem.maskPath = null
                livedata.postValue(3)
            }
        }

        return livedata
    }

    /**
     * Removes every item whose id equals tag, then selects the last remaining item, or null when
     * the list is empty. Nothing happens while no list has been delivered yet.
     */
    fun removeSegment(tag: String) {
        val segments = segmentItemsLiveData.value ?: return

        segments.removeAll { it.id == tag }

        selectedSegmentLiveData.postValue(segments.lastOrNull())
        segmentItemsLiveData.postValue(segments)
    }
}
