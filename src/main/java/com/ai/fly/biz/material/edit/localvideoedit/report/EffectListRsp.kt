/*
 * Gson-mapped response for one page of effect items, with the payload nested under "data" together
 * with its paging counts.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.material.pro.bean.EffectItem
import com.google.gson.annotations.SerializedName

class EffectListRsp : BasicRestResponse() {
    @SerializedName("data")
    var data: Data? = null

    /**
     * page has no SerializedName, so Gson fills it from a JSON key named exactly "page".
     */
    data class Data(
        @field:SerializedName("totalCount")
        var totalCount: Int = 0,
        @field:SerializedName("totalPageCount")
        var totalPageCount: Int = 0,
        @field:SerializedName("list")
        var list: ArrayList<EffectItem>? = null,
        var page: Int = 0
    )
}
