// Stand-in for the picker module's FragmentCallback (see ResourceSelector): what a tab of the
// picker reports to the picker's fragment, its parent.
package com.yy.bimodule.resourceselector.resource

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

interface FragmentCallback {
    /** The user picked resource, at index of the tab's list; tag names the tab's list. */
    fun onItemSelectorClick(resource: LocalResource, index: Int, tag: String)
}
