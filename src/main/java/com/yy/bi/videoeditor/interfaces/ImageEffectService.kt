package com.yy.bi.videoeditor.interfaces

import android.graphics.Bitmap

/**
 * The host's image effects: face landmarks, cartoon and comic styles, and segmentation masks. Each
 * fetch returns null when the effect is unavailable or fails.
 */
interface ImageEffectService {
    /**
     * Detects the face in the image at imagePath and writes its landmarks to landmarkPath; false when
     * no landmarks were saved.
     */
    fun detectFaceAndSaveLandmarkV2(imagePath: String?, landmarkPath: String): Boolean

    fun fetchCartoon(bitmap: Bitmap): CartoonResult?

    fun fetchComic(bitmap: Bitmap): Bitmap?

    // The callers pass false for the flag of the mask fetches; its meaning is the host's.
    fun fetchSegmentMask(bitmap: Bitmap, flag: Boolean): Bitmap?

    fun fetchCatDogMask(bitmap: Bitmap, flag: Boolean): Bitmap?

    fun fetchHair(bitmap: Bitmap, flag: Boolean = false): Bitmap?

    fun fetchSky(bitmap: Bitmap, flag: Boolean = false): Bitmap?

    fun fetchClothes(bitmap: Bitmap, flag: Boolean = false): Bitmap?

    /**
     * code 0 with a bitmap is a success; otherwise message says why.
     */
    class CartoonResult(val code: Int, val message: String?, val bitmap: Bitmap?)
}
