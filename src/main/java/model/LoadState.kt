package model

/**
 * Where loading a page of a list stands: [state] 0 loading, 1 loaded ([noMore] when it was the last
 * page), 2 failed with a message for the user ([message]), 3 failed with an error ([error]).
 */
class LoadState private constructor(val state: Int, val noMore: Boolean = false, val message: String? = null, val error: Throwable? = null) {
    companion object {
        @JvmStatic
        fun loading() = LoadState(0)

        @JvmStatic
        fun success(noMore: Boolean) = LoadState(1, noMore = noMore)

        @JvmStatic
        fun fail(message: String?) = LoadState(2, message = message)

        @JvmStatic
        fun error(error: Throwable?) = LoadState(3, error = error)
    }
}
