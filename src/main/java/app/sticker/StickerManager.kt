/*
 * Singleton offering sticker validation and page-change entry points; both methods return
 * immediately.
 */
package app.sticker

object StickerManager {

    fun validateStickers(stickers: String) {

    }

    fun onStickerChanged(page: String?) {

    }
}
