// Part of the vod player library's setup (package vodplayer), which no registry serves: it builds the
// transvod player's options; the app sets none of its own.
package vodplayer

import com.yy.transvod.player.PlayerOptions

class PlayerOptionsBuilder {
    fun build(): PlayerOptions = PlayerOptions()
}
