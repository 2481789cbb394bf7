package com.dralavo.templatemaker.utils

import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.vod.manager.VodItem

/** Background videos as the vod player's play list: those with a url, in order. */
object VodItemConverter {
    @JvmStatic
    fun convert(list: List<TmpBgVideo>?): ArrayList<VodItem>? {
        list ?: return null
        val result = ArrayList<VodItem>()
        list.forEach { video ->
            val url = video.url
            if (!url.isNullOrEmpty()) {
                result.add(object : VodItem {
                    override fun getId(): Long = video.id
                    override fun getUrl(): String = url
                })
            }
        }
        return result
    }
}
