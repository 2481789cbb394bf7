// Part of the vod player library's setup (package vodplayer), which no registry serves: it tells the
// player which fixed player type to use.
package vodplayer

interface TypeProvider {
    fun getFixedType(): Int
}
