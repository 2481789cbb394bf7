// Stand-in for the filter session of the ycloud video SDK's player, which no registry serves. The
// GPU filters are not rebuilt: the session holds no filters, so its configuration is empty and there
// is nothing to remove.
package com.ycloud.gpuimagefilter.filter

class PlayerFilterSessionWrapper {
    /** The session's filters as the SDK's configuration text. */
    fun getFilterConfig(): String = ""

    fun removeFilter(filterId: Int) {
    }
}
