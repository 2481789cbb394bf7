/*
 * Holds the state of one publish: a result code, the post call's server code and message, two
 * upload progress values and the MomentWrap for the post square. It extends Exception, so the same
 * object can be thrown to report a failure. reset clears it for reuse. ResultCode defines the
 * resultCode values: positive ones mean success or progress, and negative ones mean errors.
 */
package com.ai.material.pro.post.bean

import androidx.annotation.IntDef
import com.ai.fly.base.wup.VF.MomentWrap

/**
 * 发布结果
 */
data class ProEditPostResult(
    /** 结果码  */
    var resultCode: Int = 0,

    /** 接口错误码 */
    var tmpPostServerCode: Int = 0,
    /** 接口错误信息 */
    var tmpPostServerMsg: String? = null,

    /** 模版视频发布进度 */
    var bgVideoPostProgress: Float = 0f,
    /** 用户合成视频发布进度 */
    var customTmpPostProgress: Float = 0f,


    /** 存放到发布作品广场需要的参数 */
    var momentWrap: MomentWrap? = null,
) : java.lang.Exception() {

    /**
     * Lint checks that Int values annotated with ResultCode are one of these constants. 0, the
     * default and the reset value, is not among them.
     */
    @IntDef(
        ResultCode.ERROR_PRO_MATERIAL_LOCAL_PATH,
        ResultCode.SUCCESS,
        ResultCode.WAIT_BG_VIDEO_ID,
        ResultCode.PRO_MATERIAL_UPLOADING,
        ResultCode.RESULT_VIDEO_UPLOADING,
        ResultCode.ERROR_PRO_MATERIAL_UPLOAD,

        ResultCode.ERROR_PRO_MATERIAL_ID,
        ResultCode.ERROR_TMP_VIDEO_LOCAL_PATH,
        ResultCode.ERROR_TMP_VIDEO_UPLOAD,
        ResultCode.ERROR_TMP_VIDEO_POST,
    )
    /**
     * SOURCE retention keeps the annotation out of compiled classes, so it serves only static
     * checks.
     */
    @kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.SOURCE)
    annotation class ResultCode {
        companion object {
            /**  错误 -1  资源缺失  */
            const val ERROR_PRO_MATERIAL_LOCAL_PATH = -1


            /** 1 发布成功  */
            const val SUCCESS = 1
            /** 2 当前任务已发布或者之前正在发布中，走到的位置等待监听视频合成返回bid */
            const val WAIT_BG_VIDEO_ID = 2
            /** 3 资源上传中  */
            const val PRO_MATERIAL_UPLOADING = 3
            /** 4 视频合成上传中  */
            const val RESULT_VIDEO_UPLOADING = 4

            /** 错误 -3  资源上传失败  */
            const val ERROR_PRO_MATERIAL_UPLOAD = -3
            /** 错误 -5  视频功能id错误  */
            const val ERROR_PRO_MATERIAL_ID = -5
            /** 错误 -7 本地地址错误  */
            const val ERROR_TMP_VIDEO_LOCAL_PATH = -7
            /** 错误 -9 资源上传失败  */
            const val ERROR_TMP_VIDEO_UPLOAD = -9
            /** 错误 -11 用户视频发布失败  */
            const val ERROR_TMP_VIDEO_POST = -11

        }
    }

    /**
     * Restores every field to its constructor default so one instance can track the next publish.
     */
    fun reset() {
        resultCode = 0
        tmpPostServerCode = 0
        tmpPostServerMsg = null
        bgVideoPostProgress = 0f
        customTmpPostProgress = 0f
        momentWrap = null
    }



    /**
     * Prints the field values instead of the Exception form of class name and message.
     */
    override fun toString(): String {
        return "ProEditPostResult(resultCode=$resultCode, tmpPostServerCode=$tmpPostServerCode, tmpPostServerMsg=$tmpPostServerMsg, bgVideoPostProgress=$bgVideoPostProgress, customTmpPostProgress=$customTmpPostProgress, momentWrap=$momentWrap)"
    }


}
