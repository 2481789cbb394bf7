/*
 * Declares the two feed requests as unexecuted Retrofit Calls: a single video by id, and one page
 * of the list by nextId and topid. The parameter annotations mirror those on RetrofitVideoApi's
 * VideoService, so implementations can map arguments the same way.
 */
package videofeed

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Query

interface VideoApi {
    fun getVideo(
        @Header("version") version: String,
        @Header("User-Agent") agent: String,
        @Query("id") id: Long,
        @Query("country") country: String,
    ): Call<ChResult<VideoBean>>

    fun getVideoList(
        @Header("version") version: String,
        @Header("User-Agent") agent: String,
        @Query("nextid") nextId: Int,
        @Query("topid") topid: Long,
        @Query("country") country: String,
    ): Call<ChResult<VideoListRsp>>

}
