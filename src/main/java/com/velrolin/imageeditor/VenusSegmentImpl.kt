/*
 * Produces segmentation and head alpha masks by looking up VenusService on every call. Each method
 * returns null when the service is absent or yields no bitmap.
 */
package com.velrolin.imageeditor

import android.graphics.Bitmap
import com.dralavo.davinci.MaskProcessor
import com.dralavo.venus.VenusService
import tv.athena.core.axis.Axis

class VenusSegmentImpl: MaskProcessor {

    override fun segmentMask(src: Bitmap): Bitmap? {
        val venusService =  Axis.getService(VenusService::class.java)
        val resultBitmap = venusService?.fetchSegmentMask(src, false)
        return resultBitmap
    }

    override fun headAlphaMask(src: Bitmap, selectUid: Int): Bitmap? {
        val venusService =  Axis.getService(VenusService::class.java)
        val bitmap = venusService?.fetchHeadForAlphaMask(src, selectUid)
        return bitmap
    }

}
