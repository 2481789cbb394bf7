/*
 * Builds the editor's layer objects from file paths, text or sizes. The image-based builders first
 * make sure the screen size is cached, then decode the file through
 * BitmapUtils.decodeSampledBitmap with that size as the target, so no decoded bitmap is sized for
 * more than the screen. Text and transparent background layers need no decoding and take their
 * sizes straight from the caller.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import annotations.ComputedValue
import com.dralavo.davinci.util.BitmapUtils
import java.io.File

class LayerFactory {

    companion object Creator {

        /**
         * Screen width and height in pixels, kept in the companion object, so they are shared by
         * every call for the life of the process; 0 means not read yet.
         */
        private var screenWidth: Int = 0

        private var screenHeight: Int = 0


        @ComputedValue
        fun createImageBgLayer(
            context: Context,
            path: String,
            displayWidth: Int,
            displayHeight: Int
        ): ImageBgLayer {
            // The cache must be filled before the decode below reads screenWidth and screenHeight;
            // otherwise both would still be 0 on the first call.
            ensureScreenSize(context)
            val uri = Uri.fromFile(java.io.File(path))
            val bitmap = BitmapUtils.decodeSampledBitmap(context, uri, screenWidth, screenHeight)

            return ImageBgLayer(context, bitmap, displayWidth, displayHeight)
        }

        @ComputedValue
        fun createImageMaskLayer(
            context: Context,
            path: String,
            displayWidth: Int,
            displayHeight: Int
        ): ImageMaskLayer {
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(path))
            val bitmap = BitmapUtils.decodeSampledBitmap(context, uri, screenWidth, screenHeight)
            return ImageMaskLayer(context, bitmap, displayWidth, displayHeight)
        }

        @ComputedValue
        fun createStickerLayer(context: Context, imagePath: String): SegmentLayer {
            val layer = SegmentLayer(context)
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(imagePath))
            layer.bitmap = BitmapUtils.decodeSampledBitmap(context, uri, screenWidth, screenHeight)
            return layer
        }

        @ComputedValue
        fun createImageLayer(context: Context, imagePath: String): ImageLayer {
            val layer = ImageLayer(context)
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(imagePath))
            layer.bitmap = BitmapUtils.decodeSampledBitmap(context, uri, screenWidth, screenHeight)
            return layer
        }

        /**
         * Offsets are copied onto the layer before the design size and content are set; nothing is
         * decoded.
         */
        fun createTextLayer(
            context: Context,
            content: String,
            displayWidth: Int,
            displayHeight: Int,
            offsetX: Float,
            offsetY: Float
        ): TextLayer {
            val layer = TextLayer(context)
            layer.offsetX = offsetX
            layer.offsetY = offsetY
            layer.setDesignWidth(displayWidth)
            layer.setDesignHeight(displayHeight)
            layer.setContent(content)
            return layer
        }

        @ComputedValue
        fun createTransparentBgLayer(
            context: Context,
            displayWidth: Int,
            displayHeight: Int,
            exportWidth: Int,
            exportHeight: Int
        ): TransparentBgLayer {
            return TransparentBgLayer(context, displayWidth, displayHeight, exportWidth, exportHeight)
        }

        /**
         * Reads the display metrics only while either cached value is 0, so the first Context that
         * calls in sets the size for all later calls.
         */
        private fun ensureScreenSize(context: Context) {
            if (screenWidth == 0 || screenHeight == 0) {
                val displayMetrics: DisplayMetrics = context.resources.displayMetrics
                screenWidth = displayMetrics.widthPixels
                screenHeight = displayMetrics.heightPixels
            }
        }
    }
}
