/*
 * Carries every setting the professional editor needs, and is Serializable so it can be placed in
 * a Bundle or Intent. It also joins the template root with relative resource paths.
 */
package com.ai.material.pro

import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import java.io.Serializable

/**
 * 专业版入参
 */
class ProVideoOptions(
    /**
     * 模板根路径
     */
    var inputResourcePath: String,
    /**
     * 输入列表
     */
    var inputBeanList: List<InputBean>,
    /**
     * 场景配置
     */
    var videoInputBean: VideoInputBean,
    /**
     * 场景输出配置
     */
    var videoOutputBean: VideoOutputBean,
    /**
     * 输出视频路径
     */
    var outputVideoDir: String,
    /**
     *  模板材质ID
     */
    var materialId: String,
    /**
     * 模板风格ID
     */
    var patternId: String?,
    /**
     * 模板名称
     */
    var materialName: String,
    /**
     * 是否需要添加专业编辑器水印
     */
    var needProWatermark: Boolean,
    /**
     * 是否使用软编码
     */
    var isUseSoftwareEncoder: Boolean,
    /**
     * 专业版主题
     */
    var themeRes: Int = R.style.VideoEditorTheme_Dark,
    /**
     * 关闭按钮延迟显示
     */
    var showCloseBtnDelay:Int = 0
) : Serializable {

    /**
     * 获取绝对路径
     */
    fun getResAbsolutePath(resourceDir: String?): String? {
        // Resolves resourceDir against this template's own inputResourcePath.
        return getResAbsolutePath(inputResourcePath,resourceDir)
    }

    /**
     * 获取绝对路径
     */
    fun getResAbsolutePath(inputResourcePath:String?, resourceDir: String?): String? {
        // Joins the two parts with exactly one slash between them, and gives null if either part
        // is null. For example, "a/" and "/b" drop one slash to give "a/b", while "a" and "b" gain
        // one to give "a/b".
        return if (inputResourcePath == null || resourceDir == null) {
            null
        } else if (inputResourcePath.endsWith("/") && resourceDir.startsWith("/")) {
            inputResourcePath + resourceDir.substring(1)
        } else if (!inputResourcePath.endsWith("/") && !resourceDir.startsWith("/")) {
            "$inputResourcePath/$resourceDir"
        } else {
            // Only one side carries the slash, as in "a/" with "b" or "a" with "/b", so plain
            // concatenation already gives "a/b".
            inputResourcePath + resourceDir
        }
    }

}
