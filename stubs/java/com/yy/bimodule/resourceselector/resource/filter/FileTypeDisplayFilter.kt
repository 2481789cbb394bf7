// Stand-in for the picker module's FileTypeDisplayFilter (see ResourceSelector): leaves the files of one
// extension out of the picker.
package com.yy.bimodule.resourceselector.resource.filter

/** type is the picker's media type (2 a picture) and extension the left-out files' extension, e.g. "gif". */
class FileTypeDisplayFilter(val type: Int, val extension: String)
