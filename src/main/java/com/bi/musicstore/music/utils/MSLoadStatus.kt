package com.bi.musicstore.music.utils

/**
 * The state of a load or an upload: [status] is [SUCCESS] (with [data]), [LOADING] (started, or
 * at [progress] from 0 to 1) or [ERROR] (with [message], and [data] telling what failed).
 */
class MSLoadStatus<T>(
    val status: Int,
    val data: T? = null,
    val message: String? = null,
    val progress: Float = 0f
) {
    companion object {
        const val SUCCESS = 0
        const val LOADING = 1
        const val ERROR = 2

        fun <T> success(data: T? = null): MSLoadStatus<T> = MSLoadStatus(SUCCESS, data)

        fun <T> error(message: String?, data: T? = null): MSLoadStatus<T> = MSLoadStatus(ERROR, data, message)

        fun <T> start(): MSLoadStatus<T> = MSLoadStatus(LOADING)

        fun <T> loading(progress: Float): MSLoadStatus<T> = MSLoadStatus(LOADING, progress = progress)
    }
}
