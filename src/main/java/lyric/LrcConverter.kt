package lyric

import com.yy.bi.videoeditor.lrc.LyricParser
import com.yy.bi.videoeditor.utils.TextWrapUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a music's lyric file into the template's lyric file (.oflrc): a JSON array of lines, each
 * with its start and end in ms on the clipped music and its text.
 */
object LrcConverter {

    /**
     * Lines that end before cutStart are dropped and the rest move back by cutStart. A positive
     * autoWrapLength wraps each line's text at that many characters.
     */
    @JvmStatic
    fun oflrcWithLyric(lrcPath: String, cutStart: Int, autoWrapLength: Int): String {
        val rows = LyricParser.parseLyric(lrcPath).lyricList
        val lines = JSONArray()
        rows.forEachIndexed { index, row ->
            // The last row of a line-timed lyric has no end: it lasts to the end of the music.
            val end = if (row.end > 0 || index < rows.size - 1) row.end - cutStart else Long.MAX_VALUE
            if (end <= 0) return@forEachIndexed
            val text = if (autoWrapLength > 0) TextWrapUtils.wrapText(row.lyric, autoWrapLength) else row.lyric
            lines.put(JSONObject().apply {
                put("start", (row.start - cutStart).coerceAtLeast(0))
                put("end", if (end == Long.MAX_VALUE) -1 else end)
                put("text", text)
            })
        }
        return lines.toString()
    }
}
