package media

import android.net.Uri
import com.ai.fly.utils.MediaStoreHelper
import com.ai.fly.utils.MediaStoreUtil
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.util.common.FileUtils
import java.io.File

/** Files of the wallpaper and result screens in the gallery. */
object WallpaperFileHelper {

    /** Android 10 or later: files reach the gallery through MediaStore only. */
    @JvmStatic
    fun isAndroidTen(): Boolean = !MediaStoreUtil.isPreQ()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = FileUtils.isFileExists(path)

    /** Puts the video at [path] in the gallery as [fileName] under [dirName]; null when that fails. */
    @JvmStatic
    fun insertVideo(path: String?, fileName: String, dirName: String): Uri? {
        if (!isFileExists(path)) return null
        return MediaStoreHelper.addMediaToGallery(RuntimeContext.getApplicationContext(), File(path!!), fileName, dirName)
    }
}
