package com.bi.musicstore.music.utils

import java.nio.charset.Charset

/**
 * The first letter of the pinyin of a Chinese character, found from its GB2312 code: the first-level
 * characters of GB2312 are ordered by pinyin, so each initial covers one range of codes.
 */
object ChineseCharToPinYin {

    private const val INITIALS = "abcdefghjklmnopqrstwxyz"

    /** Where each initial's range starts; the last value ends the range of "z". */
    private val RANGE_STARTS = intArrayOf(
        0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
        0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    )

    /** The lower-case initial of the first character of [text]; "&" when it has none (not in GB2312's first level). */
    fun getFirstLetter(text: String): String {
        if (text.isEmpty()) return "&"
        val bytes = try {
            text.substring(0, 1).toByteArray(Charset.forName("GB2312"))
        } catch (e: Exception) {
            return "&"
        }
        if (bytes.size < 2) return "&"
        val code = (bytes[0].toInt() and 0xFF shl 8) or (bytes[1].toInt() and 0xFF)
        for (i in INITIALS.indices) {
            if (code >= RANGE_STARTS[i] && code < RANGE_STARTS[i + 1]) {
                return INITIALS[i].toString()
            }
        }
        return "&"
    }
}
