/*
 * Holds parsed lyrics: a type flag read from the file and a list of rows, each with a start time,
 * an end time and its text in milliseconds. Word-timed rows also keep a timing for each word.
 * LyricParser builds the rows, fills in their end times or gaps, and then calls setEndTime, which
 * for type 1 overwrites the end of the last row.
 */
package com.yy.bi.videoeditor.lrc

class LyricInfo(val type: Int, val lyricList: ArrayList<LyricRow>) {

    companion object

    @Retention(AnnotationRetention.SOURCE)
    annotation class Marker

    /**
     * The end value can change because the parser fills it in after the row is created. Equality
     * and hash use only start, end and lyric, so middle, shownMiddle, offset and words are
     * ignored.
     */
    class LyricRow(val start: Long, var end: Long, var lyric: String) {
        /**
         * For type 2 the parser stores here the gap in milliseconds between this row's end and the
         * next row's start.
         */
        var middle = 0
        var shownMiddle = false
        /**
         * The initial value is -1.0f.
         */
        var offset: Float = -1.0f
        val words: ArrayList<LyricWord> = ArrayList()

        override fun toString(): String {
            return "LyricRow(start=$start, end=$end, lyric='$lyric', middle=$middle, shownMiddle=$shownMiddle, offset=$offset, lyricWord=$words)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LyricRow) return false

            if (start != other.start) return false
            if (end != other.end) return false
            if (lyric != other.lyric) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + lyric.hashCode()
            return result
        }

    }

    /**
     * Holds one word with its own absolute start and end times in milliseconds, computed from the
     * row start plus the word's offset.
     */
    class LyricWord(val start: Long, val end: Long, val word: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LyricWord) return false

            if (start != other.start) return false
            if (end != other.end) return false
            if (word != other.word) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + word.hashCode()
            return result
        }

        override fun toString(): String {
            return "LyricWord(start=$start, end=$end, word=$word)"
        }
    }

    fun setStartOffset(startTime: Int) {

    }

    private var endTime = 0

    fun setEndTime(endTime: Int) {
        this.endTime = endTime
        // Type 1 rows take their end from the next row's start, so only the last row needs its end
        // set here. An empty list is left unchanged. For example, setEndTime(90000) sets the last
        // row's end to 90000.
        if (type == 1 && lyricList.isNotEmpty()) {
            lyricList.last().end = endTime.toLong()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LyricInfo) return false

        if (type != other.type) return false
        // Compares the row lists element by element using LyricRow.equals, so the order of rows
        // matters.
        if (lyricList != other.lyricList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + lyricList.hashCode()
        return result
    }

    override fun toString(): String {
        return "LyricInfo(type=$type, lyricList=$lyricList)"
    }


}
