/*
 * Appends each ResizeMediaInfo to the shared output list and returns that same list, so every call
 * yields one growing list.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo

/**
 * 把ResizeMediaInfo收集到输出列表
 */
internal class ResizeInfoCollector (
    private val outputList: ArrayList<ResizeMediaInfo>
) : Function1<ResizeMediaInfo, ArrayList<ResizeMediaInfo>> {
    override fun invoke(it: ResizeMediaInfo): ArrayList<ResizeMediaInfo> {
        outputList.add(it)
        return outputList
    }
}
