/*
 * Filename filter that accepts every non-null name except one exactly equal to the model's
 * altName.
 */
package com.dralavo.venus

import com.dralavo.venus.bean.VenusModelBean
import java.io.File
import java.io.FilenameFilter

class AltNameExcludeFilenameFilter(private val model: VenusModelBean) : FilenameFilter {
    override fun accept(dir: File?, name: String?): Boolean {
        return name != null && name != model.altName
    }
}
