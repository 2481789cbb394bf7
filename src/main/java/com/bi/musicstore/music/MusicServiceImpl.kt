/*
 * Implements the music service over a WUP Retrofit API and the registered file upload service,
 * both looked up through Axis. Each synchronous method builds a request tagged with the current
 * user id, blocks on execute(), and folds the outcome into a MusicResult. A non-negative server
 * code yields mapped data, a negative one the server message, and a failed HTTP response its
 * status. Any thrown exception becomes -1000. The Rx variants report errors as IOException
 * instead, and uploadFile reports progress and the final result to a listener on the main thread.
 */
package com.bi.musicstore.music

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.FileUploadService
import com.ai.fly.base.wup.ZCOMM.UserId
import com.ai.fly.login.LoginService
import com.bi.musicstore.music.ZCOMM.Music
import com.bi.musicstore.music.ZCOMM.MusicListReq
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenuReq
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.PostMusicReq
import com.bi.musicstore.music.ZCOMM.PostMusicRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicReq
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp
import com.bi.musicstorewrapper.MusicMapper
import com.bi.musicstorewrapper.MusicServerApi
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import upload.UploadResult2
import tv.athena.core.axis.Axis
import java.io.IOException

internal class MusicServiceImpl : IMusicService {
    /**
     * Created on first use. The !! throws if the common service or its Retrofit is missing; the
     * synchronous methods catch this as -1000, but the Rx methods throw it to the caller at call
     * time.
     */
    private val mServiceApi: MusicServerApi by lazy {
        Axis.getService(CommonService::class.java)?.getRetrofit(ServerApiType.WUP)
            ?.create(MusicServerApi::class.java)!!
    }

    override fun fetchCategory(): MusicResult<List<MusicCategory>> {
        return try {
            val req = MusicMenuReq()
            req.tId = getUserIdByZCOMM()
            val response = mServiceApi.getMusicMenu(req).execute()
            if (response.isSuccessful) {
                // The elvis return leaves fetchCategory at once with -1001 when the body is null.
                val result = response.body() ?: return MusicResult(code = -1001, msg = "Server data error")
                if (result.code >= 0) {
                    // If data is not a MusicMenuRsp, this cast throws and the catch below reports
                    // -1000.
                    MusicResult(
                        code = result.code,
                        msg =  (result.data as? MusicMenuRsp)?.sMsg,
                        data = MusicMapper.toMusicCategoryList(result.data as MusicMenuRsp)
                    )
                } else {
                    // A negative server code is kept, and the server's sMsg is preferred when
                    // present.
                    MusicResult(msg = (result.data as? MusicMenuRsp)?.sMsg ?: "Server data error", code = result.code)
                }
            } else {
                // A failed HTTP response, for example a 500, yields code 500 with its status
                // message.
                MusicResult(msg = response.message(), code = response.code())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(code = -1000, msg = "Network unavailable.")
        }
    }

    /**
     * RxJava方式
     */
    fun fetchCategoryRx(): Observable<List<MusicCategory>> {
        val req = MusicMenuReq()
        return mServiceApi.getMusicMenuRx(req)
            .map {
                // Both a null body and a negative code become an IOException delivered through
                // onError. No scheduler is applied, so the subscriber chooses the threads.
                if (it == null) throw IOException("Server data error(-1001)")
                if (it.code >= 0)
                    MusicMapper.toMusicCategoryList(it.data as MusicMenuRsp)
                else
                    throw IOException("Server data error")
            }
    }

    /**
     * Pages by nextId, and null is sent as 0. On success the code is set to 1, and a negative
     * server code is reported as -1002.
     */
    override fun fetchMusicList(iType: Int, nextId: Long?): MusicResult<MusicListData> {
        return try {
            val req = MusicListReq()
            req.iType = iType
            req.tId = getUserIdByZCOMM()
            req.lNextId = nextId ?: 0
            val response = mServiceApi.getMusicList(req).execute()
            if (response.isSuccessful) {
                val result = response.body() ?: return MusicResult(code = -1001, msg = "Server data error")
                if (result.code >= 0) {
                    MusicResult(
                        code = 1,
                        msg = (result.data as? MusicListRsp)?.sMsg,
                        data = MusicMapper.toMusicListData(result.data as MusicListRsp)
                    )
                } else {
                    MusicResult(msg = (result.data as? MusicListRsp)?.sMsg ?: "Server data error", code = -1002)
                }
            } else {
                MusicResult(msg = response.message(), code = response.code())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(code = -1000, msg = "Network unavailable.")
        }
    }

    /**
     * RxJava方式
     */
    fun fetchMusicListRx(
        iType: Int,
        nextId: Long?
    ): Observable<MusicListData> {
        // Same paging as fetchMusicList, with errors surfacing as IOException in the stream.
        val req = MusicListReq()
        req.iType = iType
        req.lNextId = nextId ?: 0
        return mServiceApi.getMusicListRx(req)
            .map {
                if (it == null) throw IOException("Server data error(-1001)")
                if (it.code >= 0)
                    MusicMapper.toMusicListData(it.data as MusicListRsp)
                else
                    throw IOException("Server data error")
            }
    }

    /**
     * Registers an already uploaded file, with uploadUrl stored as its music URL. The PostData
     * returned on success is freshly constructed and carries nothing from the response.
     */
    override fun postMusic(musicItem: MusicItem, uploadUrl: String ): MusicResult<PostData> {
        return try {
            val music = Music()
            music.iDuration = musicItem.musicDuration.toInt()
            music.sMusicUrl = uploadUrl
            music.iSize = musicItem.musicSize
            music.sName = musicItem.name
            music.sMD5 = musicItem.musicMd5
            music.sSinger= musicItem.singer
            music.sLyricUrl = musicItem.lyricUrl

            val req = PostMusicReq().apply {
                tMusic = music
                tId = getUserIdByZCOMM()
            }
            val response = mServiceApi.postMusic(req).execute()
            if (response.isSuccessful) {
                // The declared WupResult<PostMusicRsp> type lets data be read without a cast.
                val result: WupResult<PostMusicRsp> = response.body()
                    ?: return MusicResult(code = -1001, msg = "Server data error.")
                if (result.code >= 0) {
                    MusicResult(
                        code = result.code,
                        msg = result.data?.sMsg,
                        data = PostData()
                    )
                } else {
                    MusicResult(
                        msg = result.data?.sMsg ?: "Server data error",
                        code = result.code
                    )
                }
            } else {
                MusicResult(msg = response.message(), code = response.code())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(code = -1000, msg = "Network unavailable.")
        }
    }

    /**
     * On success the code is set to 1, and a negative server code becomes -1002.
     */
    override fun searchMusic(searchKeyword: String, nextId: Long?): MusicResult<MusicListData> {
        return try {
            val req = SearchMusicReq()
            req.sKeyword = searchKeyword
            req.tId = getUserIdByZCOMM()
            val response = mServiceApi.searchMusic(req).execute()
            if (response.isSuccessful) {
                val result = response.body() ?: return MusicResult(code = -1001, msg = "Server data error")
                if (result.code >= 0) {
                    MusicResult(
                        code = 1,
                        msg =  (result.data as? SearchMusicRsp)?.sMsg,
                        data = MusicMapper
                            .toSearchListData(result.data as SearchMusicRsp)
                    )
                } else {
                    MusicResult(msg = (result.data as? SearchMusicRsp)?.sMsg ?: "Server data error", code = -1002)
                }
            } else {
                MusicResult(msg = response.message(), code = response.code())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(code = -1000, msg = "Network unavailable.")
        }
    }

    /**
     * 监听上传进度，并更新到界面上
     */
    @SuppressLint("CheckResult")
    override fun uploadFile(filepath: String, listener: MSUploadListener) {
        // The subscription is not kept, so the listener's cancel flag, checked on each emission,
        // is the only way to stop the upload.
        uploadMusicFile(filepath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A cancel is swallowed by the error handler, so neither onSuccess nor onFailed
                // runs.
                if (listener.isCancel()) {
                    throw CancelledException()
                }
                // Converting to float first keeps the fraction. For example, progress 50 of total
                // 200 reports 0.25.
                listener.onProgress(it.progress.toFloat() / it.total)
            }
            .lastElement()
            .toObservable()
            .subscribe({
                // lastElement passes on only the final emission, so onSuccess runs once, with
                // empty strings in place of null. If nothing is emitted, no callback runs.
                listener.onSuccess(it.filePath?:"", it.url?:"")
            }, {
                if (it !is CancelledException) {
                    // All other errors get the fixed code -1088.
                    listener.onFailed(-1088, "Network error", it)
                }
            })
    }

    class CancelledException : Exception("operation has been cancelled")

    private fun uploadMusicFile(filePath: String): Observable<UploadResult2> {
        /**
         * An empty path emits one fixed result without calling the upload service.
         */
        if (TextUtils.isEmpty(filePath)) {
            return Observable.just(UploadResult2("","",false,0,1))
        }
        /**
         * If no upload service is registered, this throws before subscribing, so the error escapes
         * uploadFile instead of reaching onFailed.
         */
        val fileUploader = Axis.getService(FileUploadService::class.java)!!
        return fileUploader.uploadFileWithProgress(filePath)
    }

    /**
     * Copies four identity fields from the login service's user id into a new UserId. Returns null
     * if the service or its userId is absent, and requests then carry a null tId.
     */
    private fun getUserIdByZCOMM(): UserId? {
        val uid = Axis.getService(LoginService::class.java)?.userId ?: return null
        return UserId().apply {
            this.sVersion = uid.sVersion
            this.sGuid = uid.sGuid
            this.lUid = uid.lUid
            this.sCountry = uid.sCountry
        }
    }
}
