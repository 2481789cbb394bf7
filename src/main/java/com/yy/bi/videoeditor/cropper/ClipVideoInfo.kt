/*
 * Describes one clip in a merge sequence: the input it is cut from, its clipRange pair, where the
 * result is written, and an optional image effect and resource path for image inputs. As a data
 * class it gets equals, hashCode and copy from all seven constructor fields. Only index can be
 * reassigned after creation.
 */
package com.yy.bi.videoeditor.cropper

import com.yy.bi.videoeditor.pojo.InputBean

data class ClipVideoInfo(
        /**
         * 视频裁剪的信息数据
         */
        val inputInfo: InputVideoInfo,
        /**
         * 裁剪范围
         */
        val clipRange: Pair<Long, Long>,
        /**
         * 裁剪结果文件路径
         */
        val outputPath: String,
        /**
         * 当前片段对应的图片特效数据
         */
        val imageEffect: InputBean.ImageEffect?,
        /**
         * 若当前是图片，图片可能需要转码成视频
         */
        val resPath: String?,
        /**
         * 当前片段位于合并序列的起始位置
         */
        var index: Int,
        /**
         * 当前片段位于合并序列的结束位置
         */
        val total: Int,
) {

    override fun toString(): String {
        return "ClipVideoInfo(inputInfo=$inputInfo, clipRange=$clipRange, outputPath='$outputPath', imageEffect=$imageEffect, resPath=$resPath, index=$index, total=$total)"
    }
}
