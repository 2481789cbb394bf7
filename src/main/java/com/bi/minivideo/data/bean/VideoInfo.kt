package com.bi.minivideo.data.bean

import com.bi.minivideo.draft.DraftModel
import com.bi.minivideo.main.camera.model.CameraModel

object VideoInfo {
    /** Where the snapshots of the video being made go: the current draft's snapshot folder. */
    @JvmStatic
    fun getRecordSnapshotDir(): String = DraftModel().getSnapshotDir(CameraModel.getInstance().getDraftId())
}
