/*
 * Converts download reports into VenusResult values. Status 1 gives code 3 at progress 0.85.
 * Status 0 gives code 1 with scaled progress. Any other status gives code 2 with the report's
 * error.
 */
package com.dralavo.venus

import com.dralavo.storage.downloader.DownloadFileResult
import com.dralavo.venus.bean.VenusResult

class DownloadResultMapper(private val venusFilesDir: String, private val venusType: String) :
    (DownloadFileResult) -> VenusResult {
    override fun invoke(requestResult: DownloadFileResult): VenusResult {

        return when (requestResult.status) {
            1 -> {
                VenusResult(
                    requestResult.path,
                    venusFilesDir,
                    venusType,
                    requestResult.url,
                    3,
                    0.85f
                )
            }
            0 -> {
                // A non-positive total size yields 0 instead of dividing by zero, and the 1.0f
                // factor avoids integer division; for example, 300 of 1200 bytes gives 0.25, which
                // is scaled below to 0.2125.
                val requestProcess: Float =
                    if (requestResult.totalSize > 0) requestResult.currentSize * 1.0f / requestResult.totalSize else 0.0f
                // the download covers the first 85% of the overall progress
                val process: Float = requestProcess * 0.85f
                VenusResult(
                    requestResult.path,
                    venusFilesDir,
                    venusType,
                    requestResult.url,
                    1,
                    process
                )
            }
            else -> {
                // Every status other than 0 and 1 lands here, negative ones included.
                VenusResult(
                    requestResult.path,
                    venusFilesDir,
                    venusType,
                    requestResult.url,
                    2,
                    requestResult.error
                )
            }
        }
    }
}
