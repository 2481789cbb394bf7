/*
 * Converts the music store's ZCOMM response objects into the app's MusicItem, MusicListData and
 * MusicCategory models. toMusicItem maps one Music object field by field. toMusicItems applies it
 * across a list, and the list and search converters wrap that list with paging info. Null input
 * gives null from the item and list conversions but an empty list from the category conversion.
 */
package com.bi.musicstorewrapper

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ZCOMM.Music
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenu
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp

/**
 * Mapper转化器
 */
class MusicMapper {

    /**
     * Mapper转化器
     */
    companion object Converter {

        /**
         * Returns null only for a null input; every field is copied unchanged except iDuration,
         * which is widened to Long.
         */
        fun toMusicItem(music: Music?): MusicItem? {
            if (music == null) {
                return null
            }

            val musicItem = MusicItem()
            musicItem.id = music.lId
            musicItem.name = music.sName
            musicItem.singer = music.sSinger
            musicItem.musicUrl = music.sMusicUrl
            musicItem.musicSize = music.iSize
            musicItem.musicMd5 = music.sMD5
            musicItem.imgUrl = music.sPicUrl
            musicItem.musicDuration = music.iDuration.toLong()
            musicItem.beatConfigUrl = music.sSpectrum
            musicItem.beatConfigMd5 = music.sSpectrumMD5
            musicItem.lyricUrl = music.sLyricUrl
            return musicItem
        }

        /**
         * A null list gives null, which MusicListData then receives as is, while an empty list
         * gives an empty list.
         */
        fun toMusicItems(musicList: List<Music>?): List<MusicItem>? {
            if (musicList == null) {
                return null
            }

            val items = mutableListOf<MusicItem>()
            for (music in musicList) {
                val item = Converter.toMusicItem(music)
                if (null != item) {
                    items.add(item)
                }
            }
            return items
        }


        fun toMusicListData(rsp: MusicListRsp): MusicListData {
            val nextId = rsp.lNextId
            // A negative lNextId marks the last page. For example, -1 gives isEnd = true, while 0
            // or any positive id becomes the next cursor with isEnd = false.
            val isLoadFinish = nextId < 0
            val items = toMusicItems(rsp.vMusic)
            return MusicListData(
                items,
                nextCursor = nextId,
                isEnd = isLoadFinish
            )
        }

        fun toMusicCategories(menuList: List<MusicMenu>?): List<MusicCategory> {
            // Builds one MusicCategory per menu, in input order, from iType, sName and sIcon;
            // duplicate menus are kept.
            return menuList?.fold(mutableListOf(), { acc, it ->
                acc.add(MusicCategory(it.iType, it.sName, it.sIcon))
                acc
            })?: mutableListOf()
        }

        fun toMusicCategoryList(rsp: MusicMenuRsp): List<MusicCategory> {
            return toMusicCategories(rsp.vMenu)
        }


        /**
         * Search results come as a single page: cursor 0 with isEnd = true stops further paging.
         */
        fun toSearchListData(rsp: SearchMusicRsp): MusicListData {
            val items = toMusicItems(rsp.vMusic)
            return MusicListData(
                items,
                nextCursor = 0L,
                isEnd = true
            )
        }
    }
}
