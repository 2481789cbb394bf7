package com.yy.bi.videoeditor.interfaces

interface ExceptionReporter {
    fun report(e: Throwable)

    /**
     * A failure without an exception: where it happened, the material it happened on, the detail.
     */
    fun reportError(scene: String, materialName: String?, detail: String)
}
