package like

/** The answer to liking ([liked] true) or unliking moment [momId]: [status] 0 done, 1 failed. */
class LikeResult(val momId: Long, val liked: Boolean, val status: Int)
