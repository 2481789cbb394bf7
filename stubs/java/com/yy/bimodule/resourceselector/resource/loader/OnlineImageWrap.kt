// Stand-in for the picker module's OnlineImageWrap (see ResourceSelector): an image of an online
// gallery as a picked resource.
package com.yy.bimodule.resourceselector.resource.loader

import java.io.Serializable

/**
 * status is 1 when the image is already downloaded to path, -1 when it still is to be downloaded
 * there.
 */
class OnlineImageWrap(
    @JvmField val id: Long,
    @JvmField val thumb: String?,
    @JvmField val url: String?,
    @JvmField val status: Int,
    @JvmField val path: String?
) : Serializable
