package event

/**
 * Posted on EventBus when a main tab is selected; reselected is true when the tab was already the
 * current one.
 */
class TabSelectEvent(val tab: String, val reselected: Boolean) {
    companion object {
        const val TAB_HOME = "tab_home"
        const val TAB_ME = "tab_me"
    }
}
