/*
 * Sends video feed requests asynchronously and turns each Retrofit outcome into at most one
 * ApiCallback call. fetchVideo and fetchVideoList take a Call from the VideoApi that
 * ChannelManager supplies, record it, enqueue it, and drop it again when Retrofit reports back.
 * notifyResponse and notifyError convert that report into a result or a ChException. cancelAll
 * cancels whatever is still recorded.
 */
package videofeed

import channel.ChannelManager
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoRequestManager {
    /**
     * Calls that were enqueued and have not finished; each callback removes its own call.
     */
    private val calls: MutableList<Call<*>> = ArrayList()
    /**
     * Read once at construction; when it is null, every fetch fails at once with code 9008 and
     * nothing is enqueued.
     */
    private val api: VideoApi? = ChannelManager.getChannelService()
    fun fetchVideo(
        version: String,
        agent: String,
        id: Long,
        country: String,
        callback: ApiCallback<ChResult<VideoBean>>,
    ) {
        val call = api?.getVideo(version, agent, id, country)
        // With no api, the error reaches the callback synchronously, on the caller's thread,
        // before the fetch returns.
        if (call == null) {
            callback.onError(ChException(9008, "ChannelApiService is null"))
            return
        }
        // The call is recorded before enqueue so that cancelAll can reach it even before it
        // starts.
        calls.add(call)
        call.enqueue(object : Callback<ChResult<VideoBean>> {
            override fun onResponse(
                finishedCall: Call<ChResult<VideoBean>>?,
                response: Response<ChResult<VideoBean>>?,
            ) {
                // Removes the captured call rather than finishedCall, which is nullable here.
                calls.remove(call)
                notifyResponse(callback, response)
            }

            override fun onFailure(finishedCall: Call<ChResult<VideoBean>>?, t: Throwable?) {
                calls.remove(call)
                notifyError(t, callback)
            }
        })
    }

    fun fetchVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topid: Long,
        country: String,
        callback: ApiCallback<ChResult<VideoListRsp>>,
    ) {
        val call = api?.getVideoList(version, agent, nextId, topid, country)
        if (call == null) {
            callback.onError(ChException(9008, "ChannelApiService is null"))
            return
        }
        calls.add(call)
        call.enqueue(object : Callback<ChResult<VideoListRsp>> {
            override fun onResponse(
                finishedCall: Call<ChResult<VideoListRsp>>?,
                response: Response<ChResult<VideoListRsp>>?,
            ) {
                calls.remove(call)
                notifyResponse(callback, response)
            }

            override fun onFailure(finishedCall: Call<ChResult<VideoListRsp>>?, t: Throwable?) {
                calls.remove(call)
                notifyError(t, callback)
            }

        })
    }

    fun <T> notifyError(t: Throwable?, callback: ApiCallback<ChResult<T>>) {
        // Cancellation stays silent: OkHttp fails a canceled call with the message Canceled, so
        // cancelAll never triggers onError.
        if ("Canceled" == t?.message) {
            return
        }
        // A null throwable reaches neither callback method.
        if (t != null) {
            callback.onError(ChException(44004,
                t.message ?: "Unknown Error"))
        }
    }


    fun <E, T : ChResult<E>> notifyResponse(callback: ApiCallback<T>, response: Response<T>?) {
        // The checks run in order and stop at the first failure: a null response gives 44001, a
        // non-2xx status passes through as the code (for example 404), a missing body gives 44003,
        // and after that the body's own code decides.
        if (response == null) {
            callback.onError(ChException(44001, "response is null"))
            return
        }
        if (!response.isSuccessful()) {
            callback.onError(ChException(response.code(), "response is not successful"))
            return
        }
        if (response.body() == null) {
            callback.onError(ChException(44003, "body is not null"))
            return
        }
        // Elvis binds tighter than >=, so a null code counts as 0 and is a success. For example,
        // code 0 goes to onResponse, and code -1 goes to onError with msg or Server Error!.
        if (response.body()?.code ?: 0 >= 0) {
            callback.onResponse(response.body()!!)
        } else {
            callback.onError(ChException(response.body()?.code ?: 0,
                (response.body()?.msg ?: "Server Error!")))
        }
    }

    /**
     * Cancels the pending calls but leaves the list as it is; each entry leaves only when its
     * onFailure runs.
     */
    fun cancelAll() {
        for (call in calls) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }
}
