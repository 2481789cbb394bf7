package com.yy.bi.videoeditor.serviceimage

class ServerImageData {
    /**
     * code 0: still making; 1: done, the image is at url; anything else: failed.
     */
    class StateResult(val code: Int, val url: String?)
}
