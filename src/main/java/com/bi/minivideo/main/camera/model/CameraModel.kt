package com.bi.minivideo.main.camera.model

/** The recorder's session: the draft the video being made belongs to. */
class CameraModel private constructor() {

    private var draftId = -1L

    /** The current draft; a new one, named by the time, on the first call. */
    @Synchronized
    fun getDraftId(): Long {
        if (draftId < 0) {
            draftId = System.currentTimeMillis()
        }
        return draftId
    }

    companion object {
        private val instance = CameraModel()

        @JvmStatic
        fun getInstance(): CameraModel = instance
    }
}
