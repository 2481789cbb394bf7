// Stand-in for the recording environment of the video SDK (package db), which no registry serves:
// the SDK readies its GL and audio state before a camera preview. Nothing is readied here; it keeps
// whether recording is enabled.
package db

object RecordEnvironment {
    private var prepared = false
    private var enabled = false

    @JvmStatic
    fun prepare() {
        prepared = true
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
