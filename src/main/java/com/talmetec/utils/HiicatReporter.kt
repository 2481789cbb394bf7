/*
 * Holds the string and integer codes used for reporting performance, events, errors and material
 * types. It also holds a message queue that LogMessageHandler fills and clears. Callers pick an
 * enum constant, and its value is the text that identifies that report. The queue is a plain
 * LinkedList shared through this singleton, so it is not synchronized. In the code shown, it is
 * changed only from LogMessageHandler's thread.
 */
package com.talmetec.utils

import java.util.LinkedList

object HiicatReporter {

    private var materialType: Hiicat_Material_Type = Hiicat_Material_Type.UNKNOWN

    /**
     * Public and mutable; LogMessageHandler caps additions at 50 entries and empties the list on
     * message 50.
     */
    var messageQueue: LinkedList<String> = LinkedList<String>()

    /**
     * Each value is the key used when reporting an amount through reportPerformance.
     */
    enum class Hiicat_PerformanceType(val value: String) {
        EXPORT_MAIN_TAB_ABTEST("exportMainTabABTest"),
        EXPORT_RECORD_VIDEO("exportRecordVideo"),
        EXPORT_TEMPLATE("exportTemplate"),
        UNKNOWN("unknown")
    }

    /**
     * Each value is the human-readable event name passed with reportEvent. Extra details go in
     * reportEvent's moreParams map rather than in the name.
     */
    enum class Hiicat_EventType(val value: String) {
        EXPORT_RECORD_VIDEO_BEGAN("export record video began"),
        EXPORT_RECORD_VIDEO_SUCCESS("export record video success"),
        EXPORT_RECORD_VIDEO_FAIL("export record video fail"),
        EXPORT_TEMPLATE_BEGAN("export template began"),//合成模板
        EXPORT_TEMPLATE_SUCCESS("export template success"),
        EXPORT_TEMPLATE_SUCCESS_TO_NEXT_VIEW("export template success to nextView"),//合成模板成功跳转到下一页
        EXPORT_TEMPLATE_CANCEL("export template cancel"),//合成模板取消
        EXPORT_TEMPLATE_FAIL("export template fail"),//合成模板失败
        EXPORT_TEMPLATE_OUT_OF_TIME("export template out of time"),//合成模板超时
        TEMPLATE_CHANGED_TEXT("template changed text"),//模板修改过文字
        GLVERSION("glVersion"),
        RECORD_FPS("recordFPS"),// 录制时的fps
        UNKNOWN("unknown")
    }

    /**
     * Each value is the error key used by reportError. LOAD_TEMPLATE_ERROR and LOAD_TEMPLATE_FAIL
     * carry different keys and are reported as separate errors.
     */
    enum class Hiicat_ErrorType(val value: String){
        EXPORT_RECORD_VIDEO_ERROR("export record video error"),
        EXPORT_TEMPLATE_ERROR("export template error"),
        EXPORT_TEMPLATE_FILE_NOT_FOUND_ERROR("export template file not found error"),
        EXPORT_TEMPLATE_END_ERROR("export template end error"),//模板合成结束错误
        IMAGE_TO_VIDEO_ERROR("image2video error"),//图片转视频失败
        FOLDER_NOT_EXISTS("check_folder_exists"),
        SDK("sdk error"),
        MPEG4Extractor("MPEG4Extractor_oversize"),

        HARD_TRANSCODE_FAIL("HARD_TRANSCODE_FAIL"),//硬压缩失败
        TEMPLATE_VIDEO_PLAY_FAIL("template video play fail"), // 模板里视频播放失败
        LOAD_TEMPLATE_ERROR("load_temple_error"), // 加载模版失败
        LOAD_TEMPLATE_FAIL("load_temple_fail"), // 加载模版失败
        LOAD_TEMPLATE_RETRY_WITH_SUBMIT("load_temple_retry_with_submit"),
        EXPORT_TEMPLATE_NO_BGVIDEO_ERROR_INFO("bg_video_no_find_error"),
        /**
         * 图片选择失败
         */
        TEMPLATE_CHOOSE_IMAGE_FAIL("choose_image_fail"),
        /**
         * 视频不支持
         */
        VIDEO_NOT_SUPPORT("video_not_support"),
        UNKNOWN("unknown")
    }

    fun reportPerformance(type : Hiicat_PerformanceType, amount: Double) {
    }

    /**
     * The m_id, m_name and m_url parameters carry the identity of the item involved, alongside the
     * free-text info.
     */
    fun reportError(type: Hiicat_ErrorType, info:String, m_id: String, m_name: String, m_url: String) {
    }

    fun reportEvent(type : Hiicat_EventType, moreParams: Map<String, String>) {
    }

    fun reportMessage(code: Int, msg: String) {
    }

    fun flushPending() {
    }

    /**
     * The integer codes are 0 to 2 for known types, with UNKNOWN set apart at 99.
     */
    enum class Hiicat_Material_Type(val value: Int) {
        TEMPLATE(0),
        EXPRESSION(1),
        EDIT_EFFECT(2),
        UNKNOWN(99)
    }
}
