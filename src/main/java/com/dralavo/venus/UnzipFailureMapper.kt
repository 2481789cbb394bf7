/*
 * Maps an unzip error to a VenusResult with code 5 at fixed progress 0.88, carrying the zip path,
 * URL and error.
 */
package com.dralavo.venus

import com.dralavo.venus.bean.VenusResult

class UnzipFailureMapper(
    private val zipPath: String,
    private val venusFilesDir: String,
    private val venusType: String,
    private val url: String
) : (Throwable) -> VenusResult {
    override fun invoke(t: Throwable): VenusResult {
        return VenusResult(
            zipPath,
            venusFilesDir, venusType,
            url,
            5,
            0.88f, t
        )
    }
}
