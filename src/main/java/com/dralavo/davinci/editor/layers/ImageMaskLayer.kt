package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap

/**
 * The mask of a background: a picture fitted like the background and drawn over every other layer
 * (e.g. a frame the portrait stands in). It dims while a layer under it is being edited.
 */
class ImageMaskLayer(context: Context, bitmap: Bitmap?, viewWidth: Int, viewHeight: Int) :
    DimmableLayer(context, bitmap, viewWidth, viewHeight)
