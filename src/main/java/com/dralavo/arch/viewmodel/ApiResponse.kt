package com.dralavo.arch.viewmodel

/**
 * The outcome of a call that a view model ran: its value or its error. [result], [resultData] and
 * [payload] are the same value, [throwable] the same error, under the names callers use.
 */
class ApiResponse<T>(@JvmField val data: T?, @JvmField val error: Throwable?) {
    @JvmField val result: T? = data
    @JvmField val resultData: T? = data
    @JvmField val payload: T? = data
    @JvmField val throwable: Throwable? = error

    override fun toString() = "ApiResponse{data=$data, error=$error}"
}
