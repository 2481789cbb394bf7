/*
 * Finds moments in a list and merges feed pages while dropping repeats. Videos are keyed by
 * lMomId, operation ads by adKey and platform ads by their hashCode string. When loading more,
 * filterDuplicates filters newList against the lastList entries named in the remain sets. It then
 * appends lastList with its own repeats removed.
 */
package com.ai.fly.video

import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.OperAdInfo
import com.dralavo.log.Logger

object MomentListMerger {
    /**
     * A linear scan that returns the first matching index, or -1 for a null, empty or non-matching
     * list.
     */
    fun indexOfMoment(list: List<MomentWrap>?, momId: Long): Int {
        if (list == null || list.isEmpty()) return -1
        for ((index, wrap) in list.withIndex()) {
            if (momId == wrap.lMomId) return index
        }
        return -1
    }

    /**
     * Example when loading more: lastList [5, 7, 5], lastRemainId {5} and newList [5, 9]. The
     * first pass keeps 9 and the second adds 5 and 7, giving [9, 5, 7]. On refresh newList is
     * ignored and only the deduplicated lastList is returned.
     */
    fun filterDuplicates(
            isRefresh: Boolean,
            lastList: List<MomentWrap>?,
            newList: List<MomentWrap>?,
            lastRemainId: MutableSet<Long>,
            lastRemainAds: MutableSet<String>
    ): List<MomentWrap> {
        //              去重逻辑 针对视频和广告 以及 广告和视频
        //              视频 按照 momentId
        //              运营广告 按照 iType-lTimestamp, 平台广告 按照 hashCode
        //              出现在上一页列表 和 本页列表的数据 删除本页列表中的数据
        val mixVideo = HashSet<Long>()
        val mixAds = HashSet<String>()
        val pageAds = HashSet<Long>()

        val resultList = ArrayList<MomentWrap>()

        //加载更多去重相关代码
        if (!isRefresh) {
            //去重数据存入set 待去重
            lastList?.forEach {
                // Only lastList items whose keys also appear in the remain sets become filters for
                // newList.
                when (it.iWrapType) {
                    0 /* TYPE_VIDEO */ -> {
                        if (lastRemainId.contains(it.lMomId)) mixVideo.add(it.lMomId)
                    }
                    1 /* TYPE_OPER_AD */ -> {
                        // Skipped when tOperAd is null, as in the later loops.
                        if (it.tOperAd != null && lastRemainAds.contains(it.tOperAd.adKey())) mixAds.add(it.tOperAd.adKey())
                    }
                    2 /* TYPE_PLAT_AD */ -> {
                        if (it.tPlatAd != null) {
                            if (lastRemainAds.contains(it.tPlatAd.hashCode().toString())) mixAds.add(it.tPlatAd.hashCode().toString())
                        }
                    }
                }
            }

            //去重
            if (mixVideo.isNotEmpty() || mixAds.isNotEmpty()) {
                Logger.log("BaseFragmentStateAdapter", "重复数据去重,mixVideo:${mixVideo.size},mixAds:${mixAds.size}")
            }
            //数据去重
            newList?.forEach {
                // Ad wraps with a null payload are dropped, while wrap types other than 0 to 2
                // pass through unchanged.
                when (it.iWrapType) {
                    0 /* TYPE_VIDEO */ -> {
                        if (!mixVideo.contains(it.lMomId)) {
                            resultList.add(it)
                        }
                    }
                    1 /* TYPE_OPER_AD */ -> {
                        if (it.tOperAd != null) {
                            if (!mixAds.contains(it.tOperAd.adKey())) {
                                resultList.add(it)
                            }
                        }
                    }
                    2 /* TYPE_PLAT_AD */ -> {
                        if (it.tPlatAd != null) {
                            if (!mixAds.contains(it.tPlatAd.hashCode().toString())) {
                                resultList.add(it)
                            }
                        }
                    }
                    else -> {
                        resultList.add(it)
                    }
                }
            }
        }


        //自动去重 第一页也要
        mixVideo.clear()
        mixAds.clear()
        pageAds.clear()

        //列表自身去重
        lastList?.forEach {
            // The first occurrence wins. Unlike the newList pass, there is no else branch, so
            // other wrap types and ad wraps without a payload are left out.
            when (it.iWrapType) {
                0 /* TYPE_VIDEO */ -> {
                    if (!mixVideo.contains(it.lMomId)) {
                        resultList.add(it)
                        mixVideo.add(it.lMomId)
                    }
                }
                1 /* TYPE_OPER_AD */ -> {
                    if (it.tOperAd != null) {
                        if (!mixAds.contains(it.tOperAd.adKey())) {
                            resultList.add(it)
                            mixAds.add(it.tOperAd.adKey())
                        }
                    }
                }
                2 /* TYPE_PLAT_AD */ -> {
                    if (it.tPlatAd != null) {
                        if (!mixAds.contains(it.tPlatAd.hashCode().toString())) {
                            resultList.add(it)
                            mixAds.add(it.tPlatAd.hashCode().toString())
                        }
                    }
                }
            }
        }

        return resultList
    }

    /**
     * Example: iType 2 and lTimestamp 1000 give "2-1000", so two ads match only when both fields
     * agree.
     */
    fun OperAdInfo.adKey(): String {
        return "${iType}-${lTimestamp}"
    }
}
