/*
 * Wraps the Retrofit calls for categories, backgrounds and stickers. Each fetch checks that a
 * service exists, records the call, and enqueues it with a callback object that removes the call
 * from the list and routes the outcome through handleResponse or handleError. Callers get at most
 * one onError or onResponse per fetch; a cancellation is dropped silently. cancelAll cancels
 * whatever is still recorded.
 */
package com.dralavo.davinci.editor.module

import service.DavinciService
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import com.dralavo.davinci.editor.module.exception.DeException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallManager {

    /**
     * Calls whose callbacks have not run yet; each callback removes its own call before reporting.
     */
    private val calls = ArrayList<Call<*>>()

    /**
     * Obtained once when the manager is built; if it is null, every fetch fails at once with code
     * 9008 and enqueues nothing.
     */
    private val service: DavinciService? = DavinciComponents.provideDavinciService()

    fun fetchCategories(callback: ResponseCallback<Result<CategoryResult>>) {
        // Copied into a local so the null check smart-casts it.
        val service = service
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }
        val call = service.fetchCategories()
        calls.add(call)
        call.enqueue(CategoryCallback(call, this, callback))
    }

    fun fetchBackgrounds(cateType: String, page: Int, callback: ResponseCallback<Result<BgResult>>) {
        val service = service
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }
        val call = service.fetchBackgrounds(cateType, page)
        calls.add(call)
        call.enqueue(BackgroundCallback(call, this, callback))
    }

    fun fetchStickers(cateType: String, page: Int, callback: ResponseCallback<Result<StickerResult>>) {
        val service = service
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }
        val call = service.fetchStickers(cateType, page)
        calls.add(call)
        call.enqueue(StickerCallback(call, this, callback))
    }

    /**
     * A null throwable or one whose message is exactly "Canceled" is dropped, so cancelled calls
     * report nothing; anything else becomes code 44004 with its message or "Unknown Error".
     */
    private fun <T> handleError(e: Throwable?, callback: ResponseCallback<Result<T>>) {
        if ("Canceled" == e?.message) return
        e?.let { callback.onError(DeException(44004, e.message ?: "Unknown Error")) }
    }

    /**
     * Checks in order: missing response, non-2xx HTTP status (the status code becomes the error
     * code), missing body, then a negative body code. For example HTTP 200 with body code -1 and
     * no msg gives DeException(-1, "Server Error!"); a code of 0 or more passes the body to
     * onResponse.
     */
    private fun <E, T : Result<E>> handleResponse(callback: ResponseCallback<T>, response: Response<T>?) {
        when {
            response == null -> callback.onError(DeException(44001, "response is null"))
            !response.isSuccessful -> callback.onError(
                DeException(
                    response.code(),
                    "response is not successful"
                )
            )
            response.body() == null -> callback.onError(DeException(44003, "body is not null"))
            response.body()!!.code < 0 -> callback.onError(
                DeException(
                    response.body()!!.code, response.body()!!.msg
                        ?: "Server Error!"
                )
            )
            else -> callback.onResponse(response.body()!!)
        }
    }

    /**
     * Cancels each recorded call not already cancelled; the list itself is not cleared here.
     */
    fun cancelAll() {
        calls.forEach {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    /**
     * Keeps its own call reference to remove from the manager's list, then delegates to the shared
     * handlers; the two classes below work the same way.
     */
    private class CategoryCallback(
        private val call: Call<Result<CategoryResult>>,
        private val manager: CallManager,
        private val callback: ResponseCallback<Result<CategoryResult>>
    ) : Callback<Result<CategoryResult>> {
        override fun onResponse(call: Call<Result<CategoryResult>>, response: Response<Result<CategoryResult>>?) {
            manager.calls.remove(this.call)
            manager.handleResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<CategoryResult>>, t: Throwable?) {
            manager.calls.remove(this.call)
            manager.handleError(t, callback)
        }
    }

    private class BackgroundCallback(
        private val call: Call<Result<BgResult>>,
        private val manager: CallManager,
        private val callback: ResponseCallback<Result<BgResult>>
    ) : Callback<Result<BgResult>> {
        override fun onResponse(call: Call<Result<BgResult>>, response: Response<Result<BgResult>>?) {
            manager.calls.remove(this.call)
            manager.handleResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<BgResult>>, t: Throwable?) {
            manager.calls.remove(this.call)
            manager.handleError(t, callback)
        }
    }

    private class StickerCallback(
        private val call: Call<Result<StickerResult>>,
        private val manager: CallManager,
        private val callback: ResponseCallback<Result<StickerResult>>
    ) : Callback<Result<StickerResult>> {
        override fun onResponse(call: Call<Result<StickerResult>>, response: Response<Result<StickerResult>>?) {
            manager.calls.remove(this.call)
            manager.handleResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<StickerResult>>, t: Throwable?) {
            manager.calls.remove(this.call)
            manager.handleError(t, callback)
        }
    }
}
