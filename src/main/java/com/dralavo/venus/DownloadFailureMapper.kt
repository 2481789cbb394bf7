/*
 * Maps a thrown error to a VenusResult with code 5 that carries the error and uses the zip path as
 * its path; the URL is read from the ref when invoked, not when the mapper is built.
 */
package com.dralavo.venus

import com.dralavo.venus.bean.VenusResult
import kotlin.jvm.internal.Ref

class DownloadFailureMapper(
    private val zipPath: String,
    private val venusFilesDir: String,
    private val venusType: String,
    private val url: Ref.ObjectRef<String>
) : (Throwable) -> VenusResult {
    override fun invoke(t: Throwable): VenusResult {
        return VenusResult(
            zipPath,
            venusFilesDir, venusType,
            url.element,
            5, t
        )
    }
}
