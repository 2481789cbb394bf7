/*
 * Inserts line breaks so that lines stay near a given width in characters. wrapText checks whether
 * the text holds Latin letters or CJK ideographs and passes it to wrapByWords or wrapByChars. Both
 * split the text into pieces, keeping each newline as its own piece followed by an empty piece
 * that gathers the next line, then rebuild the string with extra breaks. A width of zero or less
 * returns the text unchanged.
 */
package com.yy.bi.videoeditor.utils

import java.util.regex.Pattern

/**
 * 按字符数换行或按照单词换行
 */
class TextWrapUtils {
    companion object {

        fun wrapByChars(text: String, width: Int): String {
            if (width <= 0) return text
            val textLines = StringBuilder()

            val chars = mutableListOf<String>()
            text.forEach {
                if ("\n".indexOf(it) > -1) {
                    chars.add(it.toString())
                    if (it == '\n') {
                        chars.add("")
                    }
                } else if (chars.isNotEmpty()) {
                    chars[chars.lastIndex] = chars[chars.lastIndex] + it
                } else {
                    chars.add(it.toString())
                }
            }

            // Each segment gets at most one break, after its first width characters, so with width
            // 3 "abcdefg" becomes "abc\ndefg".
            chars.forEach { line ->
                if (line.length > width) {
                    val mainLine = line.substring(0, width)
                    val pendingLine = line.substring(mainLine.length)
                    textLines.append(mainLine + "\n" + pendingLine)
                } else {
                    textLines.append(line)
                }
            }
            return textLines.toString()
        }

        fun wrapByWords(text: String, width: Int): String {
            if (width <= 0) return text
            val textLines = StringBuilder()
            val words = mutableListOf<String>()
            // Each separator starts a new piece and the characters after it join that piece, so
            // "hi, you" splits into "hi", "," and " you". Pieces longer than width are never
            // split.
            text.forEach {
                if (" ,，.。\n".indexOf(it) > -1) {
                    words.add(it.toString())
                    if (it == '\n') {
                        words.add("")
                    }
                } else if (words.isNotEmpty()) {
                    words[words.lastIndex] = words[words.lastIndex] + it
                } else {
                    words.add(it.toString())
                }
            }
            var currentLineLength = 0
            words.forEach { entry ->
                var word = entry
                // A break is made only after some text, and the new line drops the space before it.
                if (word != "\n" && currentLineLength > 0 && currentLineLength + word.length > width) {
                    // Example with width 8: after "hello" (length 5) the piece " world" would
                    // reach 11, so a break is added and "world" starts the next line.
                    textLines.append("\n")
                    currentLineLength = 0
                    word = word.removePrefix(" ")
                }
                if (word.indexOf("\n") > -1) {
                    currentLineLength = 0
                }

                currentLineLength += word.length
                textLines.append(word)
            }
            // Drops a trailing break.
            return textLines.toString().removeSuffix("\n")
        }

        /**
         * Text with only Latin letters, or with both Latin letters and ideographs in
         * U+4E00–U+9FA5, wraps by words. Text with only ideographs, or with neither (digits,
         * symbols, empty), wraps by characters.
         */
        fun wrapText(originString: String, width: Int): String {
            val letterRegrex = Pattern.compile("[a-zA-Z]")
            val wordRegex = Pattern.compile("[\\u4E00-\\u9FA5]")
            //英文， 按单词换行
            return when {
                letterRegrex.matcher(originString).find() &&
                        !wordRegex.matcher(originString).find() -> wrapByWords(originString, width)
                !letterRegrex.matcher(originString).find() &&
                        wordRegex.matcher(originString).find() -> wrapByChars(originString, width)
                letterRegrex.matcher(originString).find() &&
                        wordRegex.matcher(originString).find() -> wrapByWords(originString, width)
                else -> wrapByChars(originString, width)
            }
        }
    }

}
