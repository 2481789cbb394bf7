/*
 * Event carrying a resource id; equality and hashing use only resId, so two events for the same
 * resource compare equal.
 */
package app.video2

class PlayVideoEvent {
    var resId: Long = 0L

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is PlayVideoEvent) false else this.resId == other.resId
    }

    override fun hashCode(): Int {
        return this.resId.hashCode()
    }

    override fun toString(): String {
        return "PlayVideoEvent(resId=${this.resId})"
    }
}
