// Stand-in for the picker module's FileTypeSelectableFilter (see ResourceSelector): which files the
// module's screen lets the user pick, by file extension.
package com.yy.bimodule.resourceselector.resource.filter

import java.io.Serializable

/** mode 1: only files of the types may be picked; mode 2: every file but those of the types. */
class FileTypeSelectableFilter(val mode: Int, vararg types: String) : Serializable {
    val types: List<String> = types.toList()
}
