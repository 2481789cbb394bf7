/*
 * Holds what a professional-edit export carries: the material and pattern ids, the pattern's
 * config JSON, a minimum version and the resource, cover and result video paths.
 * ProMaterialPostParam's constructor reads it to build the post parameter. Only config is non-null
 * and defaults to an empty string.
 */
package com.ai.material.pro.bean

/**
 * 专业版编辑-导出需要携带的参数，可转换为 [ProMaterialPostParam]
 */
data class ProEditExportParam(
    var code: Int? = 0,
    var materialId: String? = null,//后台bid对应的素材id
    var patternId: String? = null,//pattern_id对应的具体素材id

    //pattern 对应的config json内容
    var config: String = "",
    var minVersion: String? = null,


    //专业版制作后的资源存储地址
    var proMaterialLocalPath: String? = null,
    //封面地址
    var proMaterialCoverPath: String? = null,
    var effectResultVideoPath: String? = null,
   ) {
    /**
     * Prints one field per line. Config is printed in full, so the whole JSON appears in the
     * output.
     */
    override fun toString(): String {
        return "code:$code,\n" +
                "materialId:$materialId,\n" +
                "patternId:$patternId,\n" +
                "config:$config,\n" +
                "minVersion:$minVersion,\n" +
                "proMaterialLocalPath:$proMaterialLocalPath,\n" +
                "proMaterialCoverPath:$proMaterialCoverPath,\n" +
                "effectResultVideoPath:$effectResultVideoPath"
    }
}
