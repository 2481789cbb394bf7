/*
 * One page of a category's music list, with the next-page cursor and an end flag.
 */
package com.bi.musicstore.music

data class MusicListData constructor(
        val dataList: List<MusicItem>? = null,
        val categoryId: Int = 0,
        val nextCursor: Long = 0L,
        val isEnd: Boolean = false
)
