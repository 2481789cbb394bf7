package com.dralavo.davinci

import android.graphics.Bitmap

/**
 * The host's segmentation ([DavinciOption.segmentClass]): masks whose alpha marks the pixels of src
 * to keep, or null when it finds none.
 */
interface MaskProcessor {

    /** The mask of the portrait in src. */
    fun segmentMask(src: Bitmap): Bitmap?

    /** The mask of the head of the person selectUid selects. */
    fun headAlphaMask(src: Bitmap, selectUid: Int): Bitmap?
}
