package model

/** A web action offered in a dialog: its [title], [desc] and icon ([iconUrl]), and the [url] it opens. */
class ActionInfo(
    val title: String?,
    val desc: String?,
    val iconUrl: String?,
    val url: String?
)
