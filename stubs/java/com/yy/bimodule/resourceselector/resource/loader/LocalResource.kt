// Stand-in for the picker module's LocalResource (see ResourceSelector): a picked file.
package com.yy.bimodule.resourceselector.resource.loader

import java.io.File
import java.io.Serializable
import java.net.URLConnection

class LocalResource : Serializable {
    /** The file's path on the device. */
    @JvmField
    var path: String? = null

    /** 1 a picture, 2 a video. */
    @JvmField
    var type: Int = 0

    /** Picked from the online gallery rather than from the device. */
    var isFromOnline: Boolean = false

    @JvmField
    var fileLength: Long = 0

    @JvmField
    var mimeType: String? = null

    /** The online image this was picked as, when isFromOnline. */
    @JvmField
    var onLineImage: OnlineImageWrap? = null

    companion object {
        /** A picture picked as the file itself, e.g. one downloaded from another account. */
        @JvmStatic
        fun createImageTypeLocalResource(file: File): LocalResource = LocalResource().apply {
            path = file.absolutePath
            type = 1
            fileLength = file.length()
            mimeType = URLConnection.guessContentTypeFromName(file.name)
        }
    }
}
