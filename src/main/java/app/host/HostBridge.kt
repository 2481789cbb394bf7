/*
 * Defines the host-side bridge. isSupported checks a path, open shows a page, present shows a
 * dialog that reports through an ActionCallback, and release frees resources.
 */
package app.host

import android.app.Activity

interface HostBridge {

    /**
     * 是否支持打开 Host 页面
     */
    fun isSupported(path: String): Boolean

    /**
     * 打开 Host 页面
     */
    fun open(activity: Activity?, path: String?)

    /**
     * 展示 Host Dialog
     */
    fun present(activity: Activity?, path: String, callback: ActionCallback?)

    /**
     * 资源释放
     */
    fun release()

    /**
     * All three callback parameters are nullable, so an implementation must handle a caller that
     * passes none of them.
     */
    fun requestAuthorization(
        activity: Activity?,
        path: String?,
        callback: ((Boolean) -> Unit)?,
        success: (() -> Unit)?,
        fail: (() -> Unit)?
    )
}
