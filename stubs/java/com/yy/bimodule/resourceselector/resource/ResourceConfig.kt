// Stand-in for the picker module's ResourceConfig (see ResourceSelector): the picker's settings
// that it hands to its tabs.
package com.yy.bimodule.resourceselector.resource

import java.io.Serializable

class ResourceConfig : Serializable {
    /** Columns of a grid of resources. */
    @JvmField
    var spanCount: Int = 4
}
