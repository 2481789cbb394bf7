package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap

/** The background picture, fitted into the canvas under every other layer; the export takes its size. */
class ImageBgLayer(context: Context, bitmap: Bitmap?, viewWidth: Int, viewHeight: Int) :
    BitmapLayer(context, bitmap, viewWidth, viewHeight)
