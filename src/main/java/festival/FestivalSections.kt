package festival

import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.bfly.festival.FestivalItem

/** 转为非 header 的 FestivalSection */
fun FestivalItem.toSection() = FestivalSection(this).apply {
    // A non-header section still carries its group key, which is used later for grouping.
    header = getHeader()
    isHeader = false
}

/** 将每个 FestivalItem 转为非 header 的 FestivalSection */
fun List<FestivalItem>.toSections(): List<FestivalSection> {
    val result = ArrayList<FestivalSection>()
    this.forEach {
        result.add(it.toSection())
    }
    return result
}

fun FestivalItem.toHeaderSection() = FestivalSection(this).apply {
    isHeader = true
    header = getHeader()
}

/**
 * Never null even though the type allows it: a null receiver yields an empty list. Header entries
 * and entries without an item are skipped.
 */
val List<FestivalSection>?.items: List<FestivalItem>?
    get() {
        val result = ArrayList<FestivalItem>()
        this?.forEach {
            if (it.t != null && !it.isHeader) {
                result.add(it.t!!)
            }
        }
        return result
    }

/** 按 header 分组, 组内没有 header 时补一个 header, 结果按时间排序 */
val List<FestivalItem>?.sections: MutableList<FestivalSection>?
    get() {
        val result = ArrayList<FestivalSection>()
        this?.apply {
            // groupBy keeps the first-seen order of keys, but the final sort by time decides the
            // output order.
            this.toSections().groupBy { it.header }.forEach {
                //header 为 false 的 FestivalSection, 追加 header
                if (!it.value.hasHeader) {
                    // The added header takes the first item of the group and shares its time, so
                    // after sorting it lands beside that group.
                    result.add(it.value[0].t!!.toHeaderSection())
                }
                result.addAll(it.value)
            }
        }
        //排序
        if (result.size > 1) {
            // Entries with no item sort as time 0, ahead of any real timestamp.
            result.sortWith { o1, o2 ->
                compareValues(o1.t?.time ?: 0L, o2.t?.time ?: 0L)
            }
        }
        return result
    }

/** @return 列表是否含有 isHeader == true 的元素 */
val List<FestivalSection>?.hasHeader: Boolean
    get() {
        return this?.any { it.isHeader } ?: false
    }

/**
 * 按 header 分组: 只有一个非 header 元素的组补一个 header, 只有一个 header 元素的组丢弃;
 * 结果按时间排序
 */
fun groupSections(festivalList: List<FestivalSection>): List<FestivalSection> {
    val groupSections = festivalList.groupBy { it.header }
    val result = ArrayList<FestivalSection>()
    groupSections.values.forEach { section ->
        when {
            // A one-element group that is already a header is dropped; a lone item gets a header
            // placed before it.
            section.size == 1 -> {//新增 header
                if (!section[0].isHeader) {
                    //need header
                    result.add(section[0].t!!.toHeaderSection())
                    result.addAll(section)
                }
            }
            section.size > 1 -> {
                result.addAll(section)
            }
        }
    }
    //排序
    if (result.size > 1) {
        // sortBy is stable, so a header and its item with equal times keep the header first.
        result.sortBy { it.t?.time ?: 0L }
    }
    return result
}
