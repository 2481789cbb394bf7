// Stand-in for the ycloud video SDK's start call before a player is made, which no registry serves:
// it only records that it ran (there is no native library to load).
package db

object PlayerStarter {
    @Volatile
    var started = false
        private set

    @JvmStatic
    fun start() {
        started = true
    }
}
