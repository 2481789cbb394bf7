package com.ai.fly.base.bean

import androidx.annotation.Keep
import com.bi.basesdk.pojo.MaterialItem

/**
 * One page of the materials recommended next to a material.
 */
@Keep
class RecommendMaterialWithPageRsp : BasicRestResponse() {
    var data: Data? = null

    @Keep
    class Data {
        var list: List<MaterialItem>? = null
    }
}
