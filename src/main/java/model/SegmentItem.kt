package model

import android.os.Bundle
import java.util.UUID

/**
 * One image of the segment page: the picked image (a copy in the session's cache), its mask and the
 * cut-out portrait once exported. Its id is also the tag of the portrait's layers in the editor.
 * state keeps the page's mask strokes while another image is shown.
 */
data class SegmentItem(
    val id: String = UUID.randomUUID().toString(),
    var imagePath: String? = null,
    var maskPath: String? = null,
    var segmentPath: String? = null
) {
    val state = Bundle()

    val tag: String
        get() = id

    companion object {
        /** The list's trailing "add an image" entry. */
        @JvmField
        val EMPTY = SegmentItem(id = "segment_add_item")
    }
}
