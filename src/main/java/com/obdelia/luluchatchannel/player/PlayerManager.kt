/*
 * Builds YYPlayerProtocol players from the current ChannelManager channel option. When the option
 * or one of its fields is null, the GSLB app id, device id, country and cache dir fall back to
 * empty strings. The cache directory is created before its path goes into the config.
 */
package com.obdelia.luluchatchannel.player

import android.content.Context
import android.util.Log
import channel.ChannelManager
import com.yy.transvod.yyplayer.YYPlayerProtocol
import java.io.File

/**
 * @Description: 播放器管理类，简单的单例
 */
object PlayerManager {

    fun createPlayer(context: Context): YYPlayerProtocol? {
        val config = YYPlayerProtocol.PlayerConfig()
        config.mGslbAppId = ChannelManager.getChannelOption()?.gslbAppId ?: ""
        config.mDeviceId = ChannelManager.getChannelOption()?.deviceId ?: ""
        config.mLocalize = ChannelManager.getChannelOption()?.country ?: ""
        config.mCacheDir = ensureCacheDir(ChannelManager.getChannelOption()?.cacheDir ?: "")
        // SmallVideoPlayer.attachPlayer casts the player view to TextureView, so that cast and
        // this flag go together.
        config.mIsTextureView = true
        return YYPlayerProtocol.Factory.createYYPlayer(context, null, config)

    }

    /**
     * Returns the absolute path with a trailing slash, creating missing parent folders through
     * mkdirs, so "/data/cache" gives "/data/cache/". If creation fails or any exception is thrown,
     * it logs and returns an empty string.
     */
    fun ensureCacheDir(videoCacheDir: String): String {
        try {
            val cacheDir = File(videoCacheDir)
            return if (cacheDir.exists() || cacheDir.mkdirs()) {
                cacheDir.absolutePath + "/"
            } else {
                Log.e("SmallVideoPlayerManager", "Can't create video cache dir " + cacheDir)
                ""
            }
        } catch (e: Exception) {
            Log.e("SmallVideoPlayerManager", "Set log dir error=$e")
        }
        return ""
    }

}
