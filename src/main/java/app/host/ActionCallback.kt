/*
 * Defines the callback through which a host action reports that it was shown, cancelled,
 * confirmed, skipped, closed or finished with a result code.
 */
package app.host

/**
 * 宿主行为回调接口
 */
interface ActionCallback {
    /**
     * 当行为开始展示时回调
     */
    fun onShow(path: String?)

    /**
     * 当展示时取消行为时回调
     */
    fun onCancel(path: String?)

    fun onResult(code: String?, path: String, info: String?)

    fun onConfirm(confirmCode: String?, path: String?, info: String)

    fun onSkip(path: String?)

    fun onClose(path: String?)
}
