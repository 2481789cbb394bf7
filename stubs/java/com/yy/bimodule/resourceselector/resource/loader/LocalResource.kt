// Stand-in for the picker module's LocalResource (see ResourceSelector): a picked file.
package com.yy.bimodule.resourceselector.resource.loader

class LocalResource {
    /** The file's path on the device. */
    @JvmField
    var path: String? = null
}
