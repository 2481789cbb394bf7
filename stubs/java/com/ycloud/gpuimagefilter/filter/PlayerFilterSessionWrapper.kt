// Stand-in for the filter session of the ycloud video SDK's player, which no registry serves. The
// GPU filters are not rebuilt: the session holds no filters, so its configuration is empty and there
// is nothing to remove.
package com.ycloud.gpuimagefilter.filter

class PlayerFilterSessionWrapper {
    /** The session's filters as the SDK's configuration text. */
    fun getFilterConfig(): String = ""

    fun removeFilter(filterId: Int) {
    }

    /**
     * Puts the OrangeFilter effect at [effectPath] on the session at opacity [alpha]; the id of the
     * filter added, or [NO_FILTER_ID]: the session takes no filters.
     */
    fun addEffect(effectPath: String, alpha: Float): Int = NO_FILTER_ID

    /** Sets parameters (by parameter type, each a map of FilterKeys to values) of filter [filterId]; there is none to set. */
    fun updateFilterParams(filterId: Int, params: Map<Int, Any>) {
    }

    companion object {
        const val NO_FILTER_ID = -1
    }
}
