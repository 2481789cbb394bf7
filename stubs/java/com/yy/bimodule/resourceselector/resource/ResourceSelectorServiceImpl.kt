// Stand-in for the picker module's ResourceSelectorService implementation (see ResourceSelector).
package com.yy.bimodule.resourceselector.resource

import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

/** Online images are kept in the app's cache, under online_images, named by id and the url's file name. */
class ResourceSelectorServiceImpl : ResourceSelectorService {
    override fun createPath(id: Long, url: String): String {
        val name = url.substringBefore('?').substringAfterLast('/')
        val dir = File(RuntimeContext.getApplicationContext().cacheDir, "online_images")
        return File(dir, "${id}_$name").absolutePath
    }
}
