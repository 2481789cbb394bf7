// Stand-in for the davinci editor's JNI library (libdavinci, native code not in this tree), whose
// niceMask smooths the edge of a segmentation mask in place. Nothing is smoothed here: the mask stays
// as the segmentation made it.
package com.dralavo.module.davincijni

import android.graphics.Bitmap

object DavinciNative {

    @JvmStatic
    fun niceMask(mask: Bitmap, threshold: Int, blurRadius: Int, iterations: Int) {
    }
}
