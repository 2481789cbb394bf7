package export

import java.io.File

/**
 * Progress and outcome of exporting the edited video.
 */
interface ExportCallback {
    fun onPreExport()

    fun onProgress(progress: Int)

    fun onSuccess(file: File)

    fun onError(code: Int, msg: String)

    fun onCancelExport()
}
