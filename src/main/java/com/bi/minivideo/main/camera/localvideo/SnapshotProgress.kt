package com.bi.minivideo.main.camera.localvideo

/** How far a run of frame snapshots is: current of total frames written into outputPath. */
class SnapshotProgress(val total: Int, val current: Int, val outputPath: String)
