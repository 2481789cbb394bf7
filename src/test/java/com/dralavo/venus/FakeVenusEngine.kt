package com.dralavo.venus

import android.graphics.Bitmap
import android.graphics.Color
import tv.athena.core.axis.AxisProvider

/**
 * The Venus engine of the tests (the native SDK is not here): it finds the portrait in the middle of
 * a picture, the centred rectangle of half its width and height, unless [findsPortrait] is false.
 */
object FakeVenusEngine : VenusService {

    var findsPortrait = true

    override fun fetchSegmentMask(bitmap: Bitmap, flag: Boolean): Bitmap? {
        if (!findsPortrait) return null
        val mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        for (y in bitmap.height / 4 until bitmap.height * 3 / 4) for (x in bitmap.width / 4 until bitmap.width * 3 / 4) {
            mask.setPixel(x, y, Color.WHITE)
        }
        return mask
    }

    override fun fetchHeadForAlphaMask(bitmap: Bitmap, selectUid: Int): Bitmap? = null
}

/** Hands Axis the test's engine. */
class `VenusService$$AxisBinder` : AxisProvider<VenusService> {
    override fun buildAxisPoint(clazz: Class<VenusService>): VenusService = FakeVenusEngine
}
