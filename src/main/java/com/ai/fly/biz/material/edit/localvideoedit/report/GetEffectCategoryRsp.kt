/*
 * Gson-mapped response that holds the effect category list under "data", left null when absent.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.material.pro.bean.EffectCategory
import com.google.gson.annotations.SerializedName

data class GetEffectCategoryRsp(
    @field:SerializedName("data")
    var data: ArrayList<EffectCategory>? = null
)
