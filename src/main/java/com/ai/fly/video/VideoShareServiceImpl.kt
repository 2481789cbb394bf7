/*
 * Serves VideoShareService with two independent operations. downloadVideo keeps each shared video
 * in the app's cache under a name made from its url's MD5, so a later request for the same url
 * returns the stored file. saveToDICM copies a file into DCIM/Camera when subscribed to, then asks
 * the media scanner to index the copy.
 */
package com.ai.fly.video

import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Pair
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.Md5Util
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.http.download.FileInfo
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import java.io.File

@ServiceRegister(serviceInterface = VideoShareService::class)
class VideoShareServiceImpl : VideoShareService {

    override fun downloadVideo(url: String): Observable<FileInfo> {
        // The same url always maps to the same file, so a finished download is reused on the next
        // request.
        val file = File(AppCacheFileUtil.getCacheDir(".shareVideo"), Md5Util.md5(url) + ".mp4")
        // An empty file does not count as downloaded, so the download is started again.
        if (file.exists() && file.length() > 0) {
            return Observable.just(FileInfo(file, 100, true, url))
        }
        return DownloadMgr.getIns().downloadWithProgress(url, file.absolutePath)
    }

    /**
     * fromCallable runs the copy when the Observable is subscribed to, and an exception from
     * copyTo arrives as an error.
     */
    override fun saveToDICM(filePath: String): Observable<Pair<Boolean, String>> = Observable.fromCallable {
        val source = File(filePath)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        val target = File(dir, source.name)
        // A source that is not a file, or a Camera folder that cannot be created, gives (false,
        // "") without copying.
        if (!source.isFile || (!dir.isDirectory && !dir.mkdirs())) {
            Pair(false, "")
        } else {
            // A file of the same name already in Camera is replaced.
            source.copyTo(target, overwrite = true)
            // The scan lets the gallery list the new file.
            MediaScannerConnection.scanFile(RuntimeContext.getApplicationContext(), arrayOf(target.absolutePath), null, null)
            Pair(true, target.absolutePath)
        }
    }
}
