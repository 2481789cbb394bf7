/*
 * Implements VideoApi by passing every argument unchanged to a Retrofit-generated VideoService.
 * That service is built from the shared RetrofitClient, so requests use its base URL, timeouts,
 * interceptor, main-thread callback executor and Gson conversion. Each method returns a Call that
 * has not been executed; the caller must enqueue or execute it.
 */
package videofeed

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

class RetrofitVideoApi : VideoApi {
    /**
     * Created once per instance; Retrofit builds this proxy from VideoService's annotations.
     */
    val service: VideoService = RetrofitClient.retrofit.create(VideoService::class.java)

    override fun getVideo(
        version: String,
        agent: String,
        id: Long,
        country: String,
    ): Call<ChResult<VideoBean>> =
        service.getVideo(version, agent, id, country)

    override fun getVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topid: Long,
        country: String,
    ): Call<ChResult<VideoListRsp>> =
        service.getVideoList(version, agent, nextId, topid, country)


    interface VideoService {

        // Paths are relative and resolve against the base URL chosen in RetrofitClient.
        @GET("agw/zcomm/referralfeed/v1/feed")
        fun getVideo(
            @Header("version") version: String,
            @Header("User-Agent") agent: String,
            @Query("id") id: Long,
            @Query("country") country: String,
        ): Call<ChResult<VideoBean>>

        // The list's paging values travel as the query parameters nextid and topid.
        @GET("agw/zcomm/referralfeed/v1/feedlist")
        fun getVideoList(
            @Header("version") version: String,
            @Header("User-Agent") agent: String,
            @Query("nextid") nextId: Int,
            @Query("topid") topid: Long,
            @Query("country") country: String,
        ): Call<ChResult<VideoListRsp>>

    }
}
