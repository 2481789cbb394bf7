/*
 * Carries the parameters of one pro-material export. These are the material and pattern ids, the
 * config string and a minimum version. It also holds local paths for the material, its cover and
 * the composed effect video.
 */
package com.ai.material.pro.post.bean

data class ProEditExportParam(
    /** 状态码 */
    var code:Int? = 0,
    /** 素材id */
    var materialId:String? = null,
    /** 模版id */
    var patternId:String? = null,
    /** 模版配方 */
    var config:String = "",
    /** 最小版本 */
    var minVersion:String? = null,
    /** pro素材地址  */
    var proMaterialLocalPath:String? = null,
    /** pro素材封面地址 */
    var proMaterialCoverPath:String? = null,
    /** pro素材效果合成视频地址  */
    var effectResultVideoPath:String? = null,

) {
    /**
     * Replaces the data-class format with one field per line and prints config in full.
     */
    override fun toString(): String {
        return "code:$code,\n" +
               "materialId:${materialId},\n" +
               "patternId:${patternId},\n" +
               "config:$config,\n" +
               "minVersion:$minVersion,\n" +
               "proMaterialLocalPath:$proMaterialLocalPath,\n" +
               "proMaterialCoverPath:$proMaterialCoverPath,\n" +
               "effectResultVideoPath:$effectResultVideoPath"
    }

}
