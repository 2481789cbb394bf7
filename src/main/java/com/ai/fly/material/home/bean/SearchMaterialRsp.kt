package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.bi.basesdk.pojo.MaterialItem

/**
 * One page of search results (vfly/searchMaterial), the data of its RestResponse.
 */
@Keep
class SearchMaterialRsp {
    var list: List<MaterialItem>? = null

    var page: Int = 0

    /** The number of pages. */
    var totalCount: Int = 0
}
