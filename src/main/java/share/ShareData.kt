package share

/** What a share says. */
class ShareData {
    /** The title and text a share sends with the video. */
    class ShareStatusInfo(private val title: String?, private val text: String?) {
        fun getTitle(): String? = title

        fun getText(): String? = text
    }
}
