package com.dralavo.venus

import android.graphics.Bitmap

/**
 * The Venus engines' image masks (found through Axis): a mask whose alpha marks the kept pixels of
 * the picture, or null when the engine finds nothing or is not there.
 */
interface VenusService {

    /** The portrait's mask; flag is the engine's, the callers pass false. */
    fun fetchSegmentMask(bitmap: Bitmap, flag: Boolean): Bitmap?

    /** The mask of the head of the person selectUid selects. */
    fun fetchHeadForAlphaMask(bitmap: Bitmap, selectUid: Int): Bitmap?
}
