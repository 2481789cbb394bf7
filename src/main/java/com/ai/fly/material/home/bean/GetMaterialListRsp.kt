package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.bi.basesdk.pojo.MaterialItem

/**
 * One page of a material list (vfly/materialList). A negative code is a failure.
 */
@Keep
class GetMaterialListRsp : BasicRestResponse() {
    @JvmField
    var data: Data? = null

    @Keep
    class Data {
        @JvmField
        var list: MutableList<MaterialItem>? = null

        /** The page this is; the view models overwrite it with the page they asked for. */
        @JvmField
        var page: Int = 0

        /** The number of pages. */
        @JvmField
        var totalCount: Int = 0
    }
}
