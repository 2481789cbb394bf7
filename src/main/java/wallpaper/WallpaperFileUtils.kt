package wallpaper

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

/** Where a video for the live wallpaper is kept so that the wallpaper's process can read it. */
object WallpaperFileUtils {

    /** Before Android Q the wallpaper reads the app's file path; from Q on it gets a content Uri. */
    @JvmStatic
    fun useDirectFilePath(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * Copies the video at [path] into the shared movies collection, in folder [dirName], as [displayName];
     * gives its content Uri, or null when it cannot be made.
     */
    @JvmStatic
    fun toContentUri(path: String?, displayName: String, dirName: String): Uri? {
        val source = path?.let { File(it) }?.takeIf { it.isFile } ?: return null
        val resolver = RuntimeContext.getApplicationContext().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + dirName.trimStart('.'))
        }
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        return try {
            resolver.openOutputStream(uri)?.use { out -> source.inputStream().use { it.copyTo(out) } } ?: return null
            uri
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            null
        }
    }
}
