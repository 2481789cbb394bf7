package com.bi.minivideo.main.camera.record.capturebutton

/** The key frames of a capture button animation: [length] frames from frame [start]. */
class DrawRange(private val start: Int, private val length: Int) {
    fun start(): Int = start

    fun length(): Int = length
}
