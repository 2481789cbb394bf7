package com.ai.fly.biz.material.edit.localvideoedit

import android.net.Uri
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.util.UrlStringUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * The resource package of a local-video template: where it is stored, how it is unpacked, and the
 * fonts its texts need.
 */
object LocalVideoResourceUtils {

    /** The package's file name: the last path segment of [url], without the query. */
    @JvmStatic
    fun getVideoFileName(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return url.substringBefore('?').substringAfterLast('/')
    }

    /**
     * Width / height of the template's video as its url names it ("..._720x1280.zip"); 0 when the
     * url carries no size.
     */
    @JvmStatic
    fun getVideoAspect(url: String?): Float {
        val size = UrlStringUtils.getImageSize(url) ?: return 0f
        if (size[1] == 0) return 0f
        return size[0].toFloat() / size[1]
    }

    /**
     * The url to try after a failed download: the same file over the other scheme (https and http
     * swap); other urls are returned unchanged.
     */
    @JvmStatic
    fun switchVideoUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        val uri = Uri.parse(url)
        return when (uri.scheme?.lowercase()) {
            "https" -> uri.buildUpon().scheme("http").build().toString()
            "http" -> uri.buildUpon().scheme("https").build().toString()
            else -> url
        }
    }

    /**
     * Unpacks the package [zipPath] (downloaded from [url]) into [outDir], replacing what was there,
     * on an io thread. Emits [outDir] once done; fails with an [UnZipException].
     */
    @JvmStatic
    fun unzip(url: String?, zipPath: String, outDir: String): Observable<Any> {
        return Observable.fromCallable<Any> {
            val zipFile = File(zipPath)
            if (!zipFile.exists()) {
                throw UnZipException("package missing: $zipPath ($url)")
            }
            val dir = File(outDir)
            try {
                dir.deleteRecursively()
                dir.mkdirs()
                ZipInputStream(zipFile.inputStream().buffered()).use { zis ->
                    var entry = zis.nextEntry
                    while (entry != null) {
                        val target = File(dir, entry.name)
                        val targetPath = target.canonicalPath
                        if (targetPath != dir.canonicalPath && !targetPath.startsWith(dir.canonicalPath + File.separator)) {
                            throw IllegalStateException("entry outside output dir: ${entry.name}")
                        }
                        if (entry.isDirectory) {
                            target.mkdirs()
                        } else {
                            target.parentFile?.mkdirs()
                            FileOutputStream(target).use { out -> zis.copyTo(out) }
                        }
                        zis.closeEntry()
                        entry = zis.nextEntry
                    }
                }
            } catch (e: Exception) {
                dir.deleteRecursively()
                throw UnZipException("unzip failed: $zipPath ($url): ${e.message}", e)
            }
            outDir
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The fonts [fontNames] with their local file under [fontDir] ("<name>.ttf") and the download
     * url the server gives for each name; a font the server does not know keeps a null url.
     */
    @JvmStatic
    fun loadFontItems(fontDir: String, fontNames: List<String>): Observable<ArrayList<FontItem>> {
        val service = Axis.getService(MaterialEditService::class.java)
            ?: return Observable.error(IllegalStateException("MaterialEditService missing"))
        return service.getFontByNamesList(fontNames.joinToString("|"))
            .subscribeOn(Schedulers.io())
            .map { response ->
                val results = response.data ?: emptyList()
                val items = ArrayList<FontItem>()
                fontNames.forEach { name ->
                    val result = results.firstOrNull { it?.fontName == name }
                    val item = FontItem()
                    item.name = name
                    item.path = fontDir + File.separator + name + ".ttf"
                    item.url = result?.fontPath
                    item.downloaded = File(item.path!!).exists()
                    items.add(item)
                }
                items
            }
    }
}
