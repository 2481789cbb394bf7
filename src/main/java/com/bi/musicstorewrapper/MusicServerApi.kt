/*
 * Retrofit declarations that all POST to the root path; WupServer and WupMethod name the servant
 * and function the WUP converter addresses, so the URL does not tell the calls apart. Each
 * response comes wrapped in a WupResult. The menu and the list each have a Call form, run when
 * executed or enqueued, and an Observable form for Rx chains, while search and post have only the
 * Call form.
 */
package com.bi.musicstorewrapper

import com.bi.musicstore.music.ZCOMM.MusicListReq
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenuReq
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.PostMusicReq
import com.bi.musicstore.music.ZCOMM.PostMusicRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicReq
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.net.wup.converter.WupServer
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The music store's functions on the WUP servant "commui". */
interface MusicServerApi {

    @WupServer("commui")
    @WupMethod("getMusicMenu")
    @POST("/")
    fun getMusicMenu(@Body req: MusicMenuReq): Call<WupResult<MusicMenuRsp>>

    /**
     * Same function as getMusicMenu; only the return type differs, so the call adapter picks how
     * it runs.
     */
    @WupServer("commui")
    @WupMethod("getMusicMenu")
    @POST("/")
    fun getMusicMenuRx(@Body req: MusicMenuReq): Observable<WupResult<MusicMenuRsp>>

    @WupServer("commui")
    @WupMethod("getMusicList")
    @POST("/")
    fun getMusicList(@Body req: MusicListReq): Call<WupResult<MusicListRsp>>

    @WupServer("commui")
    @WupMethod("getMusicList")
    @POST("/")
    fun getMusicListRx(@Body req: MusicListReq): Observable<WupResult<MusicListRsp>>

    /**
     * Search has no Observable form.
     */
    @WupServer("commui")
    @WupMethod("searchMusic")
    @POST("/")
    fun searchMusic(@Body req: SearchMusicReq): Call<WupResult<SearchMusicRsp>>

    @WupServer("commui")
    @WupMethod("postMusic")
    @POST("/")
    fun postMusic(@Body req: PostMusicReq): Call<WupResult<PostMusicRsp>>
}
