package com.ai.wallpaper

import android.app.Activity

/** Sets a video as the live wallpaper. */
interface WallpaperService {
    /** The width and height a wallpaper video is cropped to for this screen size. */
    fun getVideoOptionWH(screenWidth: Int, screenHeight: Int): Array<Int?>?

    /** Makes the video at [path] (a file path or a content uri) the wallpaper, at [volume] 0..1. */
    fun setVideoWallpaper(activity: Activity, path: String, volume: Float)
}
