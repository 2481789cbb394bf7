/*
 * Reads the device's external audio entries from the media store on the IO dispatcher and builds
 * MusicItem objects for the local-music tab. Rows are skipped by path, duration, is_music flag,
 * file existence, size and extension, and each row reaching the album-art step gets its art looked
 * up by album id. Kept items are grouped in a TreeMap by a first-character index, so the result is
 * ordered by that index and, within a group, by the title order of the query.
 */
package com.bi.musicstore.music.ui.repo

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.log2.LogFacade
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.utils.ChineseCharToPinYin
import com.bi.musicstore.music.utils.MusicStoreUtils
import java.io.File
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.util.common.FileUtils

/**
 * 查询本地音乐数据
 */
internal class MusicLocalRepository(private val appContext: Application) {            //上下文

    /**
     * Files longer than this are rejected by musicFilter.
     */
    private val MAX_SIZE = 100 * 1024 * 1024L // 本地音乐文件大小上限：100MB

    /**
     * Reads ALBUM_ART from the first row for this album id. It returns null when there is no row
     * or column, or when anything throws.
     */
    private fun getAlbumArt(mAlbumId: Int): String? {
        return try {
            val mCursor = appContext.contentResolver.query(Uri.parse("content://media/" + "external/audio/albums/" + mAlbumId),
                    arrayOf(MediaStore.Audio.Albums.ALBUM_ART), null, null, null)
            var album_art: String? = null
            if (mCursor != null && mCursor.count > 0 && mCursor.columnCount > 0) {
                mCursor.moveToNext()
                album_art = mCursor.getString(0)
            }
            mCursor?.close()

            album_art
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * 获取首字母
     */
    private fun getAlphabet(str: String): String {
        return ChineseCharToPinYin.getFirstLetter(str)
    }

    /**
     * 获取字符串首字母，如果不合规则，则返回&
     */
    private fun getIndex(name: String?): Char {
        if (name.isNullOrEmpty()) {
            return '&'
        }
        val c = name.substring(0, 1)
        return if (c.matches(Regex("[\\u4e00-\\u9fa5]+"))) {
            val first = getAlphabet(c)
            first[0]
        } else if (Character.isLetter(c[0])) {
            Character.toLowerCase(c[0])
        } else if (Character.isDigit(c[0])) {
            c[0]
        } else {
            '&'
        }
    }

    /**
     * True only for a non-empty path to a file of at most 100MB ending in .mp3, .wav or .aac in
     * any case. For example, "Song.MP3" passes.
     */
    private fun musicFilter(filepath: String?): Boolean {
        if (filepath != null && filepath.isNotEmpty()) {
            if (File(filepath).length() > MAX_SIZE) {
                return false
            }
            val f = filepath.lowercase(Locale.US)
            if (f.endsWith(".mp3") || f.endsWith(".wav") || f.endsWith(".aac")) {
                return true
            }
        }
        return false
    }

    suspend fun queryLocalMusic(minDurationMs: Long, maxDurationMs: Long): List<MusicItem>? =
            withContext(Dispatchers.IO) {

                var cursor: Cursor? = null
                try {
                    // Queries all columns, sorted by title ascending. Any throw here leaves cursor
                    // null and is handled just below.
                    cursor = appContext.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title asc")
                } catch (ignore: Throwable) {
                }
                // A failed query yields an empty list, not null.
                if (cursor == null) {
                    LogFacade.debugDefault("LocalMusicRepository", "queryLocalMusic failed. cursor is null")
                    return@withContext ArrayList()
                }
                val model = Build.MODEL
                val map = TreeMap<Char, MutableSet<MusicItem>>()
                while (cursor.moveToNext()) {
                    val item = MusicItem()
                    val clipPath = cursor.getString(cursor.getColumnIndex("_data"))
                    val duration = cursor.getLong(cursor.getColumnIndex("duration"))
                    item.musicPath = clipPath
                    // Entries stored under MusicStoreUtils.musicStoreDir are not listed as local
                    // music.
                    if (item.musicPath != null && item.musicPath!!.startsWith(MusicStoreUtils.musicStoreDir)) {
                        continue
                    }
                    // Both bounds are inclusive and in milliseconds. The kept duration is
                    // truncated to seconds, so 185500 ms becomes 185.
                    if (duration < minDurationMs || duration > maxDurationMs) {
                        continue
                    }
                    item.musicDuration = duration / 1000
                    item.id = cursor.getLong(cursor.getColumnIndex("_id"))
                    item.name = cursor.getString(cursor.getColumnIndex("title"))
                    item.singer = cursor.getString(cursor.getColumnIndex("artist"))
                    item.musicSize = cursor.getLong(cursor.getColumnIndex("_size")).toInt()
                    item.isLocalMusic = 1

                    val albumId = cursor.getInt(cursor.getColumnIndex("album_id"))
                    val albumArt = getAlbumArt(albumId)
                    item.imgUrl = if (albumArt.isNullOrEmpty()) null else "file://$albumArt"

                    val isMusic = cursor.getInt(cursor.getColumnIndex("is_music")) != 0
                    // Rows not flagged as music are dropped, except on a device whose model is "M5
                    // Note".
                    if (!isMusic && "M5 Note" != model) {
                        continue
                    }
                    if (!FileUtils.isFileExists(item.musicPath)) {
                        continue
                    }
                    if (!musicFilter(item.musicPath)) {
                        continue
                    }
                    // Groups the item under its index character; the first item for a key creates
                    // that key's set.
                    val c = getIndex(item.name)
                    if (map[c] != null) {
                        val m = map[c]
                        m?.add(item)
                    } else {
                        // A LinkedHashSet keeps insertion order, which is the cursor's title
                        // order.
                        val set = LinkedHashSet<MusicItem>()
                        set.add(item)
                        map[c] = set
                    }
                }
                cursor.close()
                // Flattens the groups in the TreeMap's ascending key order.
                val musicItems = ArrayList<MusicItem>()
                for (set in map.values) {
                    musicItems.addAll(set)
                }
                musicItems
            }

}
