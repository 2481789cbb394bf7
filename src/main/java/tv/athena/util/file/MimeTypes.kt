package tv.athena.util.file

object MimeTypes {

    private val TYPES = mapOf("lrc" to "text/plain", "txt" to "text/plain")

    /** Whether the file at [path] is of a type that can be read as text (lrc, txt). */
    @JvmStatic
    fun isSupported(path: String): Boolean = TYPES.containsKey(path.substringAfterLast('.', "").lowercase())
}
