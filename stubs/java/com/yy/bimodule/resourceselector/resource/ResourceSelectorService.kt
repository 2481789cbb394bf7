// Stand-in for the picker module's ResourceSelectorService (see ResourceSelector), found through
// Axis: where the picker keeps the images it downloads from an online gallery.
package com.yy.bimodule.resourceselector.resource

interface ResourceSelectorService {
    /** The file an online image (id, url) is downloaded to; the same file for the same image. */
    fun createPath(id: Long, url: String): String
}
