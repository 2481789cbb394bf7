/*
 * Builds an opaque ARGB_8888 bitmap from tightly packed 3-byte RGB pixels, row by row.
 */
package com.dralavo.venus

import android.graphics.Bitmap
import android.graphics.Color

/**
 * 把按 RGB 顺序排列的字节数组转成 ARGB_8888 位图
 */
fun rgbToBitmap(byteArray: ByteArray, width: Int, height: Int): Bitmap {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (i in 0 until height) {
        for (j in 0 until width) {
            // Pixel (j, i) starts at byte (i*width + j)*3, so with width 4, pixel (1, 2) reads
            // bytes 27 to 29.
            var r = byteArray[i * width * 3 + j * 3].toInt()
            var g = byteArray[i * width * 3 + j * 3 + 1].toInt()
            var b = byteArray[i * width * 3 + j * 3 + 2].toInt()
            // Kotlin bytes are signed, so adding 256 turns -1 back into 255.
            if (r < 0) r += 256
            if (g < 0) g += 256
            if (b < 0) b += 256
            bmp.setPixel(j, i, Color.argb(255, r, g, b))
        }
    }
    return bmp
}
