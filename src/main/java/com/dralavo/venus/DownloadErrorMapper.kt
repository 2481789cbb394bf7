/*
 * Maps a thrown error to a DownloadFileResult with status 2 that carries that error; the URL is
 * read from the ref at call time.
 */
package com.dralavo.venus

import com.dralavo.storage.downloader.DownloadFileResult
import kotlin.jvm.internal.Ref

class DownloadErrorMapper(
    private val zipPath: String,
    private val url: Ref.ObjectRef<String>
) : (Throwable) -> DownloadFileResult {
    override fun invoke(t: Throwable): DownloadFileResult {
        return DownloadFileResult(url.element, zipPath).apply { status = 2; error = t }
    }
}
