package com.yy.bi.videoeditor.interfaces

import androidx.annotation.StyleRes

/**
 * What the app gives the editor at init; its presence marks the editor as initialised.
 */
class VideoEditorConfig(@StyleRes val themeId: Int)
