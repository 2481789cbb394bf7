/*
 * Wraps the IMusicService from MSServices for coroutine callers. The suspend methods run each
 * service call on the IO dispatcher and return its result unchanged. When no service is available,
 * each returns null instead of throwing. uploadFile does not suspend: it calls the service on the
 * caller's thread and leaves results to the listener.
 */
package com.bi.musicstore.music.ui.repo

import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicResult
import com.bi.musicstore.music.PostData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 网络相关API数据请求仓库
 */
internal class MusicStoreRepository {

    /**
     * Lazy resolution looks the service up once, on first use. A null result stays null for this
     * repository's lifetime.
     */
    private val mService: IMusicService? by lazy {
        MSServices.musicService
    }

    /**
     * 请求音乐分类
     */
    suspend fun fetchCategory(): MusicResult<List<MusicCategory>>? = withContext(Dispatchers.IO) {
        mService?.fetchCategory()
    }

    suspend fun fetchMusicList(categoryId: Int, nextId: Long?): MusicResult<MusicListData>? =
            withContext(Dispatchers.IO) {
                mService?.fetchMusicList(categoryId, nextId)
            }

    suspend fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData>? =
            withContext(Dispatchers.IO) {
                mService?.postMusic(musicItem, uploadUrl)
            }

    /**
     * Runs on the calling thread with no dispatcher switch. A null service makes this a no-op, and
     * the listener is never called.
     */
    fun uploadFile(filepath: String, listener: MSUploadListener) {
        mService?.uploadFile(filepath, listener)
    }

    suspend fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData>? =
            withContext(Dispatchers.IO) {
                mService?.searchMusic(searchKeyword, nextCursor)
            }

}
