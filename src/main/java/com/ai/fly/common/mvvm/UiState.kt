package com.ai.fly.common.mvvm

/**
 * One step of a request as the views observe it: [status] 0 success, 1 loading (with [progress]),
 * 2 error, 3 started (LOADING, REQUESTING, START), 4 cancelled; [what] counts a started request as
 * loading. [reason] is the message or the result text (a path, a url), [data] a result object,
 * [extra] what the request passes along (e.g. elapsed time and ids).
 */
class UiState @JvmOverloads constructor(
    @JvmField val status: Int,
    @JvmField val reason: String? = null,
    @JvmField val extra: Any? = null
) {
    @JvmField
    var progress: Float = 0f

    @JvmField
    var error: Throwable? = null

    @JvmField
    var data: Any? = null

    val state: Int
        get() = status

    val what: Int
        get() = if (status == STATUS_START) STATUS_LOADING else status

    companion object {
        const val STATUS_SUCCESS = 0
        const val STATUS_LOADING = 1
        const val STATUS_ERROR = 2
        const val STATUS_START = 3
        const val STATUS_CANCELED = 4

        @JvmField
        val SUCCESS = UiState(STATUS_SUCCESS)

        @JvmField
        val LOADING = UiState(STATUS_START)

        @JvmField
        val REQUESTING = UiState(STATUS_START)

        @JvmField
        val START = UiState(STATUS_START)

        @JvmField
        val CANCELED = UiState(STATUS_CANCELED)

        @JvmStatic
        fun progress(progress: Float) = UiState(STATUS_LOADING).also { it.progress = progress }

        @JvmStatic
        fun success(reason: String?) = UiState(STATUS_SUCCESS, reason)

        @JvmStatic
        fun success(reason: String?, data: Any?) = UiState(STATUS_SUCCESS, reason).also { it.data = data }

        @JvmStatic
        fun success(reason: String?, spendTime: Long, lutId: Int, modifyHash: Int) =
            UiState(STATUS_SUCCESS, reason, arrayOf<Any>(spendTime, lutId, modifyHash))

        @JvmStatic
        fun result(reason: String?) = success(reason)

        @JvmStatic
        fun done(reason: String?) = success(reason)

        @JvmStatic
        fun error(reason: String?) = UiState(STATUS_ERROR, reason)

        @JvmStatic
        fun error(error: Throwable?) = UiState(STATUS_ERROR, error?.message).also { it.error = error }

        @JvmStatic
        fun error(error: Throwable?, spendTime: Long, lutId: Int, modifyHash: Int) =
            UiState(STATUS_ERROR, error?.message, arrayOf<Any>(spendTime, lutId, modifyHash)).also { it.error = error }

        @JvmStatic
        fun fail(reason: String?) = error(reason)

        @JvmStatic
        fun failure(reason: String?) = error(reason)
    }
}
