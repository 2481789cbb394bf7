package unzip

import com.dralavo.arch.observable.ObservableCall
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.venus.bean.VenusResult
import java.io.File
import java.io.IOException

/**
 * Unpacks a downloaded model zip into its model folder, which is emptied first so that it holds
 * only this zip's files: reports code 4 (unzipping, at [progress]), then code 6 (unzipped), or an
 * error when the zip is missing or unpacks to no file.
 */
class UnZipTask(
    private val zipFilePath: String,
    private val venusFileDir: String,
    private val venusType: String,
    private val url: String,
    private val progress: Float
) : ObservableCall<VenusResult> {

    @Volatile
    private var cancelled = false

    override fun execute(callback: ObservableCall.Observer2<VenusResult>) {
        callback.onNext(result(4))
        val dir = File(venusFileDir)
        FileUtils.delete(dir)
        dir.mkdirs()
        val count = if (File(zipFilePath).isFile) FileUtils.unzip(zipFilePath, venusFileDir) else 0
        if (cancelled) {
            return
        }
        if (count == 0) {
            callback.onError(IOException("unzip $zipFilePath: no file unpacked"))
            return
        }
        callback.onNext(result(6))
        callback.onComplete()
    }

    override fun cancel() {
        cancelled = true
    }

    private fun result(code: Int) = VenusResult(zipFilePath, venusFileDir, venusType, url, code, progress)
}
