package imagesize

object ImageSizeUtils {

    /**
     * The largest size with the aspect of width x height that fits in maxWidth x maxHeight, as
     * [width, height]; null when a size is not positive.
     */
    @JvmStatic
    fun fitSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): IntArray? {
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) return null
        // Compare width/height with maxWidth/maxHeight without dividing.
        return if (width.toLong() * maxHeight >= height.toLong() * maxWidth) {
            intArrayOf(maxWidth, (height.toLong() * maxWidth / width).toInt())
        } else {
            intArrayOf((width.toLong() * maxHeight / height).toInt(), maxHeight)
        }
    }
}
