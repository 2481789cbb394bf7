/*
 * Wraps a background-video item as a download task keyed by its id, with a null url read as empty.
 * The path stays empty if ComponentDownloadService is absent.
 */
package app.template.download

import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import tv.athena.core.axis.Axis

class BackgroundVideoTask(extData: TmpBgVideo) : BaseDownloadTask<TmpBgVideo>(extData) {

    override val taskId: Long get() = data.id
    override val url: String get() = data.url ?: ""
    val type: String get() = "bg"

    init {
        val service = Axis.getService(ComponentDownloadService::class.java)
        this.path = service?.createPath(data.id, type, url) ?: ""
    }
}
