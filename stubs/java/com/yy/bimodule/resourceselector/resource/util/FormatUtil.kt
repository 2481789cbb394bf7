// Stand-in for the picker module's FormatUtil (see ResourceSelector): the format a crop is saved in.
package com.yy.bimodule.resourceselector.resource.util

import android.graphics.Bitmap

object FormatUtil {

    /** PNG for a picture (type 1), which keeps its alpha; JPEG for anything else. */
    @JvmStatic
    fun getOutputFormat(type: Int): Bitmap.CompressFormat =
        if (type == 1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
}
