/*
 * Writes local files into shared media collections and copies media-store content back to
 * app-owned files. The insert functions build a relative folder and hand off to saveToMediaStore.
 * That method creates the entry, streams the bytes and caches the resulting Uri by display name,
 * so later saves under the same name reuse it. copyUriToFile, importToTempFile and clearImportTemp
 * form a round trip through an import_temp folder in external cache: import, use the path, then
 * clear. queryImageSize reads stored dimensions by row ID.
 */
package com.ai.fly.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.webkit.MimeTypeMap
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections

object MediaStoreUtil {

    /** Written by the saves of a result screen and of its result fragment, on their own threads. */
    val uriCache: MutableMap<String, Uri?> = Collections.synchronizedMap(ArrayMap<String, Uri?>())

    @JvmStatic
    fun isPreQ() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    @JvmStatic
    fun isAndroid13OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    @JvmStatic
    fun isAndroid10() = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q

    /**
     * 查询图片尺寸
     * @param path
     * @return intArray 0 位置是 width, 1 位置是 height
     */
    @JvmStatic
    fun queryImageSize(path: String): IntArray {
        val imageID: String? = if (path.startsWith("content://")) {
            val index = path.lastIndexOf("/")
            val len = path.length
            if (index > 0 && index + 1 < len) path.substring(index + 1) else path
        } else {
            path
        }

        Log.d("Android10Util", "queryImgWidthHeight path:$path, MediaStore.Images.Media._ID:$imageID")
        val ints = intArrayOf(0, 0)
        // This early return and a missing row both leave the result at {0, 0}, so callers must
        // read zero as unknown.
        val cr = RuntimeContext.getContext().contentResolver ?: return ints
        val cursor = cr.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
            ),
            MediaStore.Images.Media._ID + "=?", arrayOf(imageID),
            null
        )
        if (cursor != null) {
            if (cursor.moveToNext()) {
                val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
                val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
                Log.d("Android10Util", "queryImgWidthHeight width:$width, height:$height")
                ints[0] = width
                ints[1] = height
            }
            cursor.close()
        }
        return ints
    }

    @JvmStatic
    fun insertImageUri(path: String?, fileName: String, dirName: String): Uri? {
        // Gives a relative path such as Pictures/<dirName>, which MediaStore uses to place the
        // entry; the video variant uses Movies the same way.
        val imageDir = Environment.DIRECTORY_PICTURES + File.separator + dirName
        return saveToMediaStore(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", fileName, imageDir)
    }

    @JvmStatic
    fun insertVideoUri(path: String?, fileName: String, dirName: String): Uri? {
        val videoDir = Environment.DIRECTORY_MOVIES + File.separator + dirName
        return saveToMediaStore(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", fileName, videoDir)
    }

    fun saveToMediaStore(path: String?, uri: Uri?, mineType: String?, fileName: String, relativePath: String?): Uri? {
        if (isPreQ()) {
            // RELATIVE_PATH inserts need API 29, so older devices get an exception rather than a
            // null.
            throw RuntimeException("android 版本需要大于等于29 ！")
        }
        var result: Uri? = null
        // containsKey rather than a null check means a cached null is returned too, so a failed
        // save under a name is not retried while the cache holds it.
        if (uriCache.containsKey(fileName)) {
            result = uriCache[fileName]
            MLog.debug("Android10Util", "find cache uri:$result")
            return result
        }
        val cr = RuntimeContext.getContext().contentResolver ?: return null
        val item = ContentValues()
        item.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
        // MediaStore refuses a wildcard type ("image/*"): the name's own type goes when it is known.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        // E.g. "clip.MP4" yields "mp4" and its mapped type; a name with no dot yields "" and the
        // passed type is used.
        item.put(MediaStore.Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: mineType)
        item.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)
        try {
            // A null uri throws here inside the try, so it ends as a null return without touching
            // the cache.
            val videoUri = cr.insert(uri!!, item)
            if (videoUri != null) {
                var fis: FileInputStream? = null
                var fos: OutputStream? = null
                try {
                    fos = cr.openOutputStream(videoUri)
                    if (fos != null) {
                        val file = File(path)
                        // A missing source file still keeps the inserted entry and returns its
                        // Uri, with no bytes written.
                        if (file.exists()) {
                            fis = FileInputStream(file)
                            val arr = ByteArray(1024)
                            var len: Int
                            while (fis.read(arr).also { len = it } != -1) {
                                fos.write(arr, 0, len)
                            }
                        }
                        // Set only after the copy loop finishes; an exception while copying leaves
                        // result null though the entry stays inserted.
                        result = videoUri
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        fis?.close()
                        fos?.close()
                    } catch (e2: IOException) {
                        e2.printStackTrace()
                        // A failed close clears the result, so both the caller and the cache get
                        // null.
                        result = null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Every path that did not hit the outer catch stores its result here, null results
        // included.
        uriCache[fileName] = result
        return result
    }

    fun copyUriToFile(originUri: Uri?, newFilePath: String?): Boolean {
        var result = false
        if (originUri != null && isMediaStoreUri(originUri.toString())) {
            val cr = RuntimeContext.getContext().contentResolver ?: return false
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var bis: BufferedInputStream? = null
            var bos: BufferedOutputStream? = null
            try {
                inputStream = cr.openInputStream(originUri)
                outputStream = FileOutputStream(File(newFilePath))
                bis = BufferedInputStream(inputStream)
                bos = BufferedOutputStream(outputStream)

                val arr = ByteArray(1024)
                var len: Int
                // Reads in 1 KB chunks and flushes each one; result becomes true only after the
                // whole stream has been read.
                while (bis.read(arr).also { len = it } != -1) {
                    bos.write(arr, 0, len)
                    bos.flush()
                }
                result = true
            } catch (e: Exception) {
                // 复制失败时返回 false
            } finally {
                // Buffered wrappers are closed before the raw streams, each in its own try, so one
                // failing close does not stop the rest.
                try {
                    bos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    bis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    fun importToTempFile(uri: Uri, fileName: String): String {
        // When external storage is not mounted tempDir is null, and File(null, name) then resolves
        // the name against the process working directory.
        val tempDir: File? = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(BasicConfig.getInstance().appContext.externalCacheDir, "import_temp")
        } else {
            null
        }

        if (tempDir != null && !tempDir.exists()) {
            // mkdir creates a single level, so the external cache folder itself must already
            // exist.
            tempDir.mkdir()
        }

        val tempFile = File(tempDir, fileName)
        val tempPath = tempFile.absolutePath
        // The copy's Boolean is not checked: the path is returned even when nothing was written.
        copyUriToFile(uri, tempPath)
        return tempPath
    }

    fun clearImportTemp() {
        val tempDir: File? = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(BasicConfig.getInstance().appContext.externalCacheDir, "import_temp")
        } else {
            null
        }

        if (tempDir != null && tempDir.exists()) {
            // Deletes every file imported through importToTempFile, so paths handed out earlier
            // stop existing.
            tempDir.deleteRecursively()
        }
    }

    fun getMimeType(context: Context?, uri: Uri?): String? {
        return if (uri == null || context == null) {
            // The resolver's type can itself be null for a Uri it cannot describe.
            null
        } else context.contentResolver.getType(uri)
    }

    /**
     * @param path uri后面以 content://media/external 开头表示是Android Q 对 MediaStore 操作的 uri
     */
    fun isMediaStoreUri(path: String): Boolean {
        // A plain prefix check: a file path, another authority or an empty string all return
        // false.
        return !TextUtils.isEmpty(path) && path.startsWith("content://media/external")
    }

}
