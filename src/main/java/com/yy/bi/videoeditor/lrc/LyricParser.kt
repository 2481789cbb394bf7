/*
 * Reads a lyric text file into a LyricInfo. parseLyric goes through the file line by line: a
 * roll-type line sets the type, and non-blank lines between the ori:start and ori:end markers
 * become line-timed rows (type 1) or word-timed rows (type 2). A second pass then fills in end
 * times or gaps, and setEndTime is called. Helper methods turn [mm:ss.xx] tags and
 * <offset,duration> tags into milliseconds, and a line that fails to parse is logged and skipped
 * without stopping the rest.
 */
package com.yy.bi.videoeditor.lrc

import android.text.TextUtils
import app.log2.LogFacade
import java.io.File
import tv.athena.util.file.MimeTypes

object LyricParser {

    /**
     * TIME_REGEX finds bracketed time tags such as [01:02.50], and WORD_REGEX finds per-word tags
     * such as <300,200>.
     */
    private val TIME_REGEX = "\\[\\d*:\\d*.\\d*]".toRegex()
    private val WORD_REGEX = "<\\d*,\\d*>".toRegex()

    fun parseLyric(lyricPath: String): LyricInfo {
        // An empty path gives an empty type-0 result, and nothing is read.
        if (TextUtils.isEmpty(lyricPath)) {
            LogFacade.debugDefault("LyricParser", "parseLyric error lyricPath:${lyricPath}")
            return LyricInfo(0, ArrayList())
        }
        LogFacade.info("LyricParser", "parseLyric $lyricPath")
        val lyricRows = ArrayList<LyricInfo.LyricRow>()
        var type = 0
        var lyricStart = false
        // When isSupported returns false the file is not read, and the method falls through to an
        // empty type-0 result.
        if (MimeTypes.isSupported(lyricPath)) {
            File(lyricPath).forEachLine {
                // Rows are parsed with whatever type is current at that moment, so the roll-type
                // line must come before the ori:start section. Rows read while the type is still 0
                // are dropped.
                if (it.contains("roll-type")) {
                    try {
                        // If the roll-type line cannot be parsed, the error is logged and the type
                        // stays as it was.
                        type = parseRollType(it)
                    } catch (e: Exception) {
                        LogFacade.errorWithCause("LyricParser", "lyricPath ", e)
                    }
                } else if (it.contains("ori:start")) {
                    lyricStart = true
                } else if (it.contains("ori:end")) {
                    lyricStart = false
                } else if (lyricStart && it.isNotBlank()) {
                    try {
                        when (type) {
                            1 -> {
                                lyricRows.add(parseLyricLine(it))
                            }
                            2 -> {
                                lyricRows.add(parseLyricWord(it))
                            }
                            else -> {

                            }
                        }
                    } catch (e: Exception) {
                        // A malformed lyric line is logged and skipped, and parsing continues with
                        // the next line.
                        LogFacade.errorWithCause("LyricParser", "lyricPath ", e)
                    }
                }
            }
            val lyricInfo = LyricInfo(type, lyricRows)
            var endTime = 0L
            when (type) {

                1 -> {
                    // Each row except the last takes its end from the next row's start. For
                    // example, rows starting at 1000 and 4500 give the first row an end of 4500.
                    lyricRows.forEachIndexed { index, lyricRow ->
                        if (index == 0) {
                            lyricInfo.setStartOffset(lyricRow.start.toInt())
                        }
                        if (index < lyricRows.size - 1) {
                            lyricRow.end = lyricRows[index + 1].start
                        }
                    }
                }
                2 -> {
                    lyricRows.forEachIndexed { index, lyricRow ->
                        if (index == 0) {
                            lyricInfo.setStartOffset(lyricRow.start.toInt())
                        }
                        if (index < lyricRows.size - 1) {
                            // The gap is the next row's start minus this row's end. For example, a
                            // row ending at 4200 followed by one starting at 5000 gives a middle
                            // of 800.
                            lyricRow.middle = (lyricRows[index + 1].start - lyricRow.end).toInt()
                        }
                        LogFacade.debug("LyricParser", "$index $lyricRow")
                    }
                    val last = lyricRows.lastOrNull()
                    // For type 2 the overall end is the end of the last row's last word, or 0 if
                    // there are no rows.
                    endTime = last?.end ?: 0L
                }
            }
            lyricInfo.setEndTime(endTime.toInt())
            return lyricInfo
        }
        return LyricInfo(0, ArrayList())
    }

    /**
     * The start time comes from the first time tag, and the text is whatever follows the last tag.
     * The end is left at 0 for parseLyric to fill in. For example, "[00:12.30]Hello" gives a start
     * of 12300 and the text "Hello". A line with no tag makes first() throw, and the caller
     * catches that.
     */
    private fun parseLyricLine(lyric: String): LyricInfo.LyricRow {
        val obj = TIME_REGEX.findAll(lyric)
        val timestamp = obj.first().value
        val start = parseTimestamp(timestamp)

        val strings = TIME_REGEX.split(lyric)
        val lyricContent = strings.last()
        LogFacade.debug("LyricParser", "parseLyricLine $start, $lyricContent")
        return LyricInfo.LyricRow(start, 0L, lyricContent)
    }

    /**
     * Each <a,b> tag makes a word that starts at the line start plus a and lasts b ms, and its
     * text runs up to the next tag or to the end of the line. For example,
     * "[00:01.00]<0,300>Hi<300,200>you" gives Hi from 1000 to 1300 and you from 1300 to 1500, the
     * row text "Hiyou" and a row end of 1500.
     */
    private fun parseLyricWord(lyric: String): LyricInfo.LyricRow {
        val obj = TIME_REGEX.findAll(lyric)
        val timestamp = obj.first().value
        val start = parseTimestamp(timestamp)

        val strings = TIME_REGEX.split(lyric)
        val lyricContent = strings.last()
        var lyricRow = LyricInfo.LyricRow(start, 0L, "")
        var matchResults = WORD_REGEX.findAll(lyricContent)
        for (m in matchResults) {
            val offsets = parseWordOffsets(m.value)
            val wordStartTime = start + offsets[0]
            val wordEndTime = wordStartTime + offsets[1]

            // MatchResult.next() returns the following word tag, or null for the last one, in
            // which case the word runs to the end of the line.
            val wordEnd = m.next()?.range?.first ?: lyricContent.length
            val range = m.range
            val currentWord = lyricContent.substring(range.last + 1..wordEnd - 1)

            val lyricWord = LyricInfo.LyricWord(wordStartTime, wordEndTime, currentWord)
            lyricRow.lyric += currentWord
            lyricRow.words.add(lyricWord)

            // The end of the last word becomes the end of the row.
            if (m.next() == null) {
                lyricRow.end = wordEndTime
            }
        }
        LogFacade.debug("LyricParser", "parseLyricWord $lyricRow")
        return lyricRow
    }

    private fun parseRollType(rollTypeLine: String): Int {
        val replace = rollTypeLine.replace("[", "")
            .replace("]", "")
        // For example, "[roll-type:2]" becomes "roll-type:2", which gives 2. A value that is not a
        // number throws, and parseLyric logs it.
        return replace.split(":")[1].toInt()
    }

    private fun parseWordOffsets(wordOffsetLine: String): Array<Int> {
        val replace = wordOffsetLine.replace("<", "")
            .replace(">", "")
        val parts = replace.split(",")
        // For example, "<300,200>" gives [300, 200], which are the offset and the duration in ms.
        return arrayOf(parts[0].toInt(), parts[1].toInt())
    }

    /**
     * [mm:ss.xx] -> milliseconds
     */
    private fun parseTimestamp(timestamp: String): Long {
        val time = timestamp.replace("[", "")
            .replace("]", "")
            .split(":")
        // A tag without exactly one colon gives 0.
        if (time.size != 2) {
            return 0
        }
        val min = time[0].toInt()
        val eachMin = time[1].split(".")
        var second = 0
        var millisecond = 0
        // Seconds and the fraction are read only when there is exactly one dot after the colon;
        // otherwise both stay 0.
        if (eachMin.size == 2) {
            second = eachMin[0].toInt()
            millisecond = eachMin[1].toInt()
        }
        // The fraction is treated as hundredths, so [01:02.50] gives 60000 + 2000 + 500 = 62500.
        // The sum is worked out in Int and then widened to Long.
        return (min * 60 * 1000 + second * 1000 + millisecond * 10).toLong()
    }
}
