/*
 * Loads beat-detection settings, a beat list and a PCM list, from a JSON file on disk and keeps
 * the last loaded one in memory under its music id. checkBeatConfig hands a non-empty path to
 * parseMusicBeatConfigToCache, which subscribes to getMusicBeatConfig: a cached entry is emitted
 * at once, otherwise getMusicBeatConfigFromDisk reads and parses the file on an IO thread and
 * emits on the main thread. The sparse array is shared state written from the IO thread and read
 * by getMusicBeatConfigFromCache, which returns null until a load for that id has finished.
 */
package com.bi.musicstore.music.beat

import android.annotation.SuppressLint
import androidx.collection.LongSparseArray
import app.log2.LogFacade
import com.bi.musicstore.music.MusicItem
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.util.common.FileIOUtils
import tv.athena.util.common.FileUtils
import java.io.FileNotFoundException

object MSBeatManager {

    private const val TAG = "MSBeatManager"
    /**
     * Holds at most one entry, because each disk load clears it before storing its own result.
     */
    private val musicBeatConfigSparseArray = LongSparseArray<MusicBeatConfig>()

    /**
     * Even a cache hit is delivered through the main thread, so callers get the same threading on
     * both paths.
     */
    private fun getMusicBeatConfig(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        val beatConfig = musicBeatConfigSparseArray.get(musicId)
        return if (beatConfig != null) {
            Observable.just(beatConfig).observeOn(AndroidSchedulers.mainThread())
        } else {
            getMusicBeatConfigFromDisk(musicId, beatConfigPath)
        }
    }

    fun checkBeatConfig(musicItem: MusicItem?) {
        if (musicItem != null) {
            // The == true comparison treats a null path like an empty one, so both skip loading.
            if (musicItem.beatConfigPath?.isNotEmpty() == true) {
                parseMusicBeatConfigToCache(musicItem.id, musicItem.beatConfigPath)
            }
        }
    }

    fun getMusicBeatConfigFromCache(musicId: Long): MusicBeatConfig? {
        return musicBeatConfigSparseArray.get(musicId)
    }

    /**
     * The Observable is cold: nothing is read until it is subscribed. Exceptions thrown by the
     * create block, such as malformed JSON, reach the subscriber's error callback.
     */
    fun getMusicBeatConfigFromDisk(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        LogFacade.debugFormat(
            TAG, "getMusicBeatConfigFromDisk musicId %s, path %s",
            musicId, beatConfigPath
        )

        return Observable.create<MusicBeatConfig> {
            // A missing file ends the stream with FileNotFoundException before any read, and the
            // cache is left untouched.
            if (!FileUtils.isFileExists(beatConfigPath)) {
                it.onError(FileNotFoundException("File not found: $beatConfigPath"))
                return@create
            }
            val content = FileIOUtils.readText(beatConfigPath)
            val json = JsonParser().parse(content)
            // asJsonObject throws if the file's top-level JSON value is not an object.
            val jbeatDetect = json.asJsonObject

            val beatList = com.ycloud.toolbox.json.JsonParser.parseList(
                jbeatDetect.getAsJsonArray("beatList")
                , BeatInfo::class.java
            )
            val pcmList = com.ycloud.toolbox.json.JsonParser.parseList(
                jbeatDetect.getAsJsonArray("pcmList")
                , PcmInfo::class.java
            )
            val musicBeatConfig = MusicBeatConfig(beatList, pcmList)
            // only the most recently parsed config is cached
            musicBeatConfigSparseArray.clear()
            musicBeatConfigSparseArray.put(musicId, musicBeatConfig)

            // The config is cached before it is emitted, so subscribers and
            // getMusicBeatConfigFromCache see the same object.
            it.onNext(musicBeatConfig)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The subscription is not kept. The result reaches other code only through the cache, and the
     * callbacks just log.
     */
    @SuppressLint("CheckResult")
    fun parseMusicBeatConfigToCache(musicId: Long, beatConfigPath: String?) {
        getMusicBeatConfig(musicId, beatConfigPath)
            .subscribe(
                {
                    LogFacade.info(TAG, "parseMusicBeatConfigToCache musicId $musicId, path $beatConfigPath success")
                },
                {
                    LogFacade.errorWithCause(TAG, "parseMusicBeatConfigToCache", it)
                }
            )
    }
}
