/*
 * Keeps font files as "<name>.ttf" in a "font" folder under the app cache directory, which is
 * created the first time the object is used. getFontFile builds a path in that folder from a font
 * name, and isFontMissing checks whether that path exists on disk. getFontUrlByName asks
 * MaterialEditService for remote font paths and pairs each answer with its local file.
 */
package com.dralavo.templatemaker.font

import com.ai.fly.material.edit.MaterialEditService
import com.dralavo.commonutil.system.RuntimeContext
import io.reactivex.Observable
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Looks up font download paths and maps font names to files in the local font cache.
 */
object FontManger {
    /**
     * Added to the fallback name "error" when an answer has no matching font name, and incremented
     * each time it is used.
     */
    var errorCounter = 0;
    private val fontDir: String

    /**
     * Runs once, on the first use of the object, so the folder exists before any path is built
     * from fontDir.
     */
    init {
        val cacheDir = RuntimeContext.getApplicationContext()
            .cacheDir
        val fontRootPath = File(cacheDir, "font")
        fontRootPath.mkdirs()
        fontDir = fontRootPath.absolutePath
    }

    fun getFontFile(fontName: String): File {
        return File(fontDir, "$fontName.ttf")
    }

    fun getFontUrlByName(fontNames: MutableList<String>): Observable<ArrayList<FontItem>>? {
        // All names go in one pipe-joined query: ["A","B"] becomes "A|B". Answers are matched back
        // to names by position, so the second answer belongs to "B".
        val joinToString = fontNames.joinToString("|")
        val materialEditService = Axis.getService(MaterialEditService::class.java)
        // Returns null, rather than an Observable, when getService gives no MaterialEditService.
        return materialEditService?.getFontByNamesList(joinToString)?.map { result ->
            val fonts: ArrayList<FontItem> = arrayListOf()
            result.data?.forEachIndexed { index, getFontByNameResult ->
                val fontItem = FontItem()
                if (getFontByNameResult == null || getFontByNameResult.code == -1) {
                    fontItem.fontName = fontNames.getOrNull(index)
                    fontItem.localPath = getFontFile(fontItem.fontName?:"error${errorCounter++}").absolutePath
                    fontItem.isDownloaded = true
                } else {
                    fontItem.fontName = fontNames.getOrNull(index)
                    fontItem.fontPath = getFontByNameResult?.fontPath
                    fontItem.localPath =
                        getFontFile(fontItem.fontName?:"error${errorCounter++}").absolutePath
                    // Set to true only if the local file already exists.
                    fontItem.isDownloaded = File(fontItem.localPath?:"").exists()
                    fonts.add(fontItem)
                }
            }
            return@map fonts
        }
    }

    /**
     * A null or empty name counts as not missing, so the method returns false.
     */
    fun isFontMissing(fontName: String?): Boolean {
        if (fontName != null && fontName.isNotEmpty()) {
            return !getFontFile(fontName).exists()
        }
        return false
    }
}
