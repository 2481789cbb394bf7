package com.bi.basesdk.pojo

import androidx.annotation.Keep
import java.io.Serializable

/** The in-app goods of a paid material: the Play [sku], the goods [id] and its [type]. */
@Keep
class MaterialGoodsExt : Serializable {
    var id: Long = 0
    var sku: String? = null
    var type: Int = 0
}
