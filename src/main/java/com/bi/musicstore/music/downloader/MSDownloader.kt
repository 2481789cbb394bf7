/*
 * Downloads a music item's files through the shared Downloader and announces every state change by
 * posting MSDownloadStateChangedEvent through Sly. download picks a target path under "musicstore"
 * and stores it on the item. When a beat config URL is present it first runs downloadBeatConfig,
 * whose success chains into downloadMusic; otherwise it goes straight to downloadMusic. The
 * MusicItem is mutated state: callbacks set its state, progress and paths and then post the item,
 * so listeners read the current values from the event. If the beat config path cannot be built,
 * the music download still starts, but a failed beat config download marks the item ERROR and
 * stops there.
 */
package com.bi.musicstore.music.downloader

import app.log2.LogFacade
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.dralavo.storage.downloader.DownloadCallback
import com.dralavo.storage.downloader.DownloadFileResult
import com.dralavo.storage.downloader.Downloader
import io.reactivex.disposables.Disposable
import tv.athena.core.sly.Sly

object MSDownloader {
    private const val TAG = "MSDownloader"

    private fun downloadBeatConfig(musicItem: MusicItem) {
        LogFacade.info(TAG, "startDownloadBeatConfig $musicItem")
        val beatConfigUrl = musicItem.beatConfigUrl

        if (beatConfigUrl.isNullOrEmpty()) {
            //直接下载音乐
            downloadMusic(musicItem)
            return
        }

        // The file name comes from the URL's last path segment, falling back to the item name.
        val beatName = getBeatName(beatConfigUrl, musicItem.name!!)
        val filePath: String

        try {
            // beatConfigPath is recorded on the item before the download starts.
            filePath = MusicStoreUtils.getDownloadDir("beatConfig", beatName)
            musicItem.beatConfigPath = filePath
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "startDownloadBeatConfig Can't create data dir", e)
            downloadMusic(musicItem)
            return
        }


        // Only the beat config is fetched here; onSuccess then starts downloadMusic for the music
        // file.
        Downloader.download(beatConfigUrl, beatConfigUrl, filePath, object : DownloadCallback<DownloadFileResult> {
            override fun onSubscribe(t: Any?, d: Disposable) {
                super.onSubscribe(t, d)
                // This resets the DOWNLOADING state that download set, until the first progress
                // callback arrives.
                musicItem.state = MusicStoreAPI.DownLoadState.NORMAL
                musicItem.musicProgress = 0
                Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            }

            // A beat config failure marks the whole item ERROR, and downloadMusic is not started.
            override fun onFailure(t: Any?, response: DownloadFileResult?) {
                LogFacade.errorFormat(TAG, "startDownloadMusic onErrorResponse = %s", response?.error.toString())
                musicItem.state = DownLoadState.ERROR
                Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            }

            override fun onLoading(t: Any?, response: DownloadFileResult?) {
                super.onLoading(t, response)
                response?.let {
                    // The 1f forces float division so that integer sizes do not truncate. Example:
                    // currentSize 512 and totalSize 2048 give 0.25 × 100 = 25.
                    val percent = (1f * it.currentSize / response.totalSize * 100).toInt()
                    LogFacade.debugFormat(TAG, "startDownloadMusic progress = %s", percent)
                    musicItem.state = DownLoadState.DOWNLOADING
                    musicItem.musicProgress = percent
                    Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
                }
            }

            override fun onSuccess(t: Any?, response: DownloadFileResult?) {
                LogFacade.info(TAG, "startDownloadMusic music download success!")
                // FINISH is not set here, and downloadMusic's onSubscribe resets progress to 0, so
                // progress starts over for the music file.
                downloadMusic(musicItem)
            }
        })
    }


    private fun downloadMusic(musicItem: MusicItem) {
        // The music URL is the download key, and cancelDownload cancels by that key. musicPath was
        // set by download before this call.
        Downloader.download(musicItem.musicUrl!!, musicItem.musicUrl, musicItem.musicPath, object : DownloadCallback<DownloadFileResult> {
            override fun onSubscribe(t: Any?, d: Disposable) {
                super.onSubscribe(t, d)
                musicItem.state = MusicStoreAPI.DownLoadState.NORMAL
                musicItem.musicProgress = 0
                Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            }

            override fun onFailure(t: Any?, response: DownloadFileResult?) {
                LogFacade.errorFormat(TAG, "startDownloadMusic onErrorResponse = %s", response?.error.toString())
                musicItem.state = DownLoadState.ERROR
                Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            }

            override fun onLoading(t: Any?, response: DownloadFileResult?) {
                super.onLoading(t, response)
                response?.let {
                    val percent = (1f * it.currentSize / response.totalSize * 100).toInt()
                    LogFacade.debugFormat(TAG, "startDownloadMusic progress = %s", percent)
                    musicItem.state = DownLoadState.DOWNLOADING
                    musicItem.musicProgress = percent
                    Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
                }
            }

            override fun onSuccess(t: Any?, response: DownloadFileResult?) {
                LogFacade.info(TAG, "startDownloadMusic music download success!")
                // FINISH is set only here, after the music file itself completes.
                musicItem.state = DownLoadState.FINISH
                Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            }
        })
    }

    /**
     * Takes the text after the last slash, so "a/b/beat.json" gives "beat.json". With no slash it
     * uses the name or the current time plus ".rs". A result without a dot, such as "beat" from
     * "a/beat", becomes "beat.rs".
     */
    private fun getBeatName(url: String, name: String?): String {
        val beatName = if (url.lastIndexOf("/") != -1) {
            val index = url.lastIndexOf("/")
            url.substring(index + 1)
        } else {
            var beatName = if (name != null) {
                name
            } else {
                System.currentTimeMillis().toString()
            }
            beatName += ".rs"
            beatName
        }

        return if (!beatName.contains(".")) {
            "$beatName.rs"
        } else {
            beatName
        }
    }

    /**
     * Same rules as getBeatName with ".mp3": "x/song" gives "song.mp3" and "x/s.aac" stays
     * "s.aac".
     */
    private fun getMusicName(url: String, name: String?): String {
        val musicName = if (url.lastIndexOf("/") != -1) {
            val index = url.lastIndexOf("/")
            url.substring(index + 1)
        } else {
            var musicName = name ?: System.currentTimeMillis().toString()
            musicName += ".mp3"
            musicName
        }

        return if (!musicName.contains(".")) {
            "$musicName.mp3"
        } else {
            musicName
        }
    }

    fun cancelDownload(musicItem: MusicItem?) {
        if (musicItem != null) {
            val url = musicItem.musicUrl
            if (url != null) {
                // Only the music download uses this key. A beat config download is keyed by
                // beatConfigUrl and keeps running.
                Downloader.cancel(url)
            }
        }
    }

    /**
     * A null or empty music URL fails immediately with an ERROR event, even if a beat config URL
     * exists.
     */
    fun download(musicItem: MusicItem) {
        val url = musicItem.musicUrl
        if (url.isNullOrEmpty()) {
            LogFacade.debugDefault(TAG, "startDownloadMusic url is null musicItem: $musicItem")
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }

        val musicName = getMusicName(url, musicItem.name)
        val filePath: String

        try {
            filePath = MusicStoreUtils.getDownloadDir("musicstore", musicName)
            musicItem.musicPath = filePath
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "startDownloadMusic Can't create data dir", e)
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }
        // State is set to DOWNLOADING without posting an event. The first event comes from the
        // downloader's onSubscribe.
        musicItem.musicProgress = 0
        musicItem.state = DownLoadState.DOWNLOADING

        // When a beat config exists it is fetched before the music file, and the music download
        // starts from its success callback.
        if (!musicItem.beatConfigUrl.isNullOrEmpty()) {
            downloadBeatConfig(musicItem)
        } else {
            downloadMusic(musicItem)
        }
    }
}
