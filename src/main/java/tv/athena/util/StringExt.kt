package tv.athena.util

/** True for null, empty text, or the text "null". */
fun String?.isNullOrNullStr(): Boolean = this.isNullOrEmpty() || this == "null"
