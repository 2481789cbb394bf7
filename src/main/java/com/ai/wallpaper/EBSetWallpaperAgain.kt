package com.ai.wallpaper

/**
 * Posted on EventBus when the user sets the wallpaper again from the app; the main screen then
 * goes to the launcher so the new wallpaper shows.
 */
class EBSetWallpaperAgain
