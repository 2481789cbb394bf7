/*
 * Receives plain publish clicks, or publishes with text, privacy and save flags.
 */
package com.bi.minivideo.main.camera.edit

interface OnPublishClickListener {
    fun onPublishClick()

    fun onPublishWithText(isPrivate: Boolean, isSave: Boolean, publishText: String)
}
