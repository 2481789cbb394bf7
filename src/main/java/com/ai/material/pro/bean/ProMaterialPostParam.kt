/*
 * A serializable copy of the export parameters, usually built from a ProEditExportParam. It keeps
 * every field except code.
 */
package com.ai.material.pro.bean

import java.io.Serializable

/**
 * 专业版编辑-导出时需要的参数
 */
data class ProMaterialPostParam(
    //素材id，缺省为"-1"
    var bid: String = "-1",
    var patternId: String? = null,
    var config: String = "",
    var minVersion: String? = null,
    var proMaterialLocalPath: String? = null,
    var proMaterialCoverPath: String? = null,
    var effectResultVideoPath: String? = null
) : Serializable {

    /**
     * A null materialId becomes "-1", the same as the bid default, so bid is never null. For
     * example, null gives "-1" and "123" stays "123". The other arguments are passed by position,
     * so they must follow the primary constructor's order.
     */
    constructor(param: ProEditExportParam) : this(param.materialId?:"-1",
        param.patternId,
        param.config,
        param.minVersion,
        param.proMaterialLocalPath,
        param.proMaterialCoverPath,
        param.effectResultVideoPath)

    /**
     * Keeps the data-class style as a single line, listing the fields in declaration order.
     */
    override fun toString(): String {
        return "ProMaterialPostParam(bid=$bid, " +
                "patternId=$patternId, " +
                "config=$config," +
                " minVersion=$minVersion, " +
                "proMaterialLocalPath=$proMaterialLocalPath, " +
                "proMaterialCoverPath=$proMaterialCoverPath, " +
                "effectResultVideoPath=$effectResultVideoPath)"
    }
}
