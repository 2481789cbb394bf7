package com.yy.bi.videoeditor.serviceimage

import java.io.File

/**
 * Makes an image on the server from an uploaded one. All calls block; run them off the main thread.
 */
interface ServerImageService {
    /**
     * Uploads the image; returns its URL, or null on failure.
     */
    fun uploadImage(file: File): String?

    /**
     * Asks the server to make an image in style from the uploaded one; returns the code to poll
     * with, or null on failure.
     */
    fun makeImageByServer(accessPath: String, style: String?): String?

    fun queryServerImageState(makeCode: String): ServerImageData.StateResult?

    fun getMsgByCode(code: Int): String?
}
