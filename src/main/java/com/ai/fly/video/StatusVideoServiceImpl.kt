package com.ai.fly.video

import android.util.Pair
import com.dralavo.commonutil.util.AppCacheFileUtil
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The status videos are kept in the app's ".statusVideo" folder, each as `<momId>.mp4`; a `<momId>.new`
 * file beside it marks one not seen yet.
 */
@ServiceRegister(serviceInterface = StatusVideoService::class)
class StatusVideoServiceImpl : StatusVideoService {

    private fun file(momId: Long, ext: String) = File(AppCacheFileUtil.getCacheDir(".statusVideo"), "$momId.$ext")

    override fun download(momId: Long): Observable<Pair<Boolean, String>> {
        val video = file(momId, "mp4")
        val share = Axis.getService(VideoShareService::class.java)
        if (!video.isFile || share == null) {
            return Observable.just(Pair(false, ""))
        }
        return share.saveToDICM(video.absolutePath)
    }

    override fun delete(momId: Long): Observable<Boolean> = Observable.fromCallable {
        file(momId, "new").delete()
        val video = file(momId, "mp4")
        video.delete() || !video.exists()
    }

    override fun clearNewFlag(momId: Long): Observable<Boolean> = Observable.fromCallable {
        val flag = file(momId, "new")
        flag.delete() || !flag.exists()
    }
}
