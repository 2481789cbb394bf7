package com.obdelia.luluchatchannel.player

import android.util.Log

/** Keeps the players whose stalls are watched: each from its attach to its detach. */
object CatonDetectorFactory {

    private val players = HashSet<Long>()

    fun onPlayerAttached(playerUid: Long) {
        players.add(playerUid)
        Log.i("CatonDetector", "watching player $playerUid, ${players.size} in all")
    }

    fun onPlayerDetached(playerUid: Long) {
        players.remove(playerUid)
        Log.i("CatonDetector", "stopped watching player $playerUid")
    }
}
