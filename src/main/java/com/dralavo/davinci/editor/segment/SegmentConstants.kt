package com.dralavo.davinci.editor.segment

object SegmentConstants {
    /** The alpha of a kept pixel in a finished mask, also the head the head mask is asked for. */
    const val MASK_PARAM = 255
}
