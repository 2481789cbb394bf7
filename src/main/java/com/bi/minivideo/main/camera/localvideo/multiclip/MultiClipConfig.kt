package com.bi.minivideo.main.camera.localvideo.multiclip

/** How many items the local picker takes: LIMIT_COUNT at first, MAX_COUNT in all once clips are made. */
object MultiClipConfig {
    const val LIMIT_COUNT = 10
    const val MAX_COUNT = 20
}

/** How many images and videos the picker may add to the clips (the defaults of ChooseBean). */
object MultiClipChooseConfig {
    @JvmStatic
    fun getChooseBean(): ChooseBean = ChooseBean()
}
