/*
 * Receives the result of a processing job and moves it onto the main thread through
 * handler.mainHandler. On end or error it releases and clears handler.processor. End continues the
 * chain via handler.proceed, and error reports to listener.
 */
package com.yy.bi.videoeditor.component

import com.yy.bi.videoeditor.VideoEditException
import com.ycloud.api.process.ProcessListener

class GifConvertCallback : ProcessListener {

    /**
     * All three fields are lateinit and must be assigned before the job reports end or error.
     */
    lateinit var component:  InputOpenCameraComponent
    lateinit var handler: InputOpenCameraHandler
    lateinit var listener: ComponentListener

    override fun onProgress(progress: Float) {

    }

    override fun onExtraInfo(code: Int, errMsg: String) {
    }

    override fun onError(code: Int, msg: String) {
        handler.mainHandler.post {
            listener.onError(component, VideoEditException("视频转gif失败($code),$msg", "failed to convert image to video:${handler.processor?.lastError}"))
            handler.processor?.release()
            handler.processor = null //清除对象
        }
    }

    override fun onEnd() {
        handler.mainHandler.post {//切换到主线程
            handler.processor?.release()
            handler.processor = null //清除对象
            handler.proceed(component, listener)
        }
    }
}
