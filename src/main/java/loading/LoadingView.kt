package loading

/**
 * A loading indicator that a screen shows over its content while it waits.
 */
interface LoadingView {
    /** Readies the view before its first show by adding it to its parent. */
    fun prepare() {
        attachToParent()
    }

    fun attachToParent()

    fun show()

    fun hide()
}
