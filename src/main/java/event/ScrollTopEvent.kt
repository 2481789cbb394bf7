package event

/**
 * Posted on EventBus to scroll a list back to its top; with refresh set the list reloads as well.
 */
class ScrollTopEvent(@JvmField val type: String, @JvmField val refresh: Boolean) {
    companion object {
        const val TYPE_TOP = "top"
    }
}
