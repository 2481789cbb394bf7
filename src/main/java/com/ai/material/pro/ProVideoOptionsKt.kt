/*
 * Maps the general editor's VideoEditOptions onto ProVideoOptions field by field, renaming
 * outputVideoPath to outputVideoDir. themeRes is not passed, so the dark default theme always
 * applies.
 */
@file:JvmName("ProVideoOptionsKt")

package com.ai.material.pro

fun com.yy.bi.videoeditor.bean.VideoEditOptions.toProVideoOptions()= ProVideoOptions(
    inputResourcePath = inputResourcePath,
    inputBeanList = inputBeanList,
    videoInputBean = videoInputBean,
    videoOutputBean = videoOutputBean,
    outputVideoDir = outputVideoPath,
    materialId = materialId,
    patternId = patternId,
    materialName = materialName,
    needProWatermark = needProWaterMark,
    isUseSoftwareEncoder = isUseSoftwareEncoder,
    showCloseBtnDelay = showCloseBtnDelay
)
