/*
 * Base for the store's screens. On creation it applies the theme and a white, dark-icon status bar
 * through ImmersionBar. It stops the shared MSAudioPlayer whenever any subclass is destroyed. It
 * also offers a helper that hands a chosen MusicItem back to the caller and finishes.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.gyf.barlibrary.ImmersionBar

open class MSBaseActivity : AppCompatActivity() {

    private fun initStatusBar() {
        immersionBar = ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            flymeOSStatusBarFontColor(R.color.music_store_color_666)
            statusBarColor(R.color.music_store_white)
            // Dark status-bar icons need API 23, so older versions get a half-transparent color
            // instead of white.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBarColor(R.color.music_store_status_bar_half_transparent)
            }
            init()
        }
    }

    private var immersionBar: ImmersionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both calls come before super.onCreate so that the window feature and the theme are in
        // place before any content is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setTheme(MSServices.getThemeRes())
        super.onCreate(savedInstanceState)
        initStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
        // Leaving any of these screens therefore ends whatever the shared player is playing.
        MSAudioPlayer.stop()
    }

    /**
     * A negative start or duration counts as absent and its extra is left out. music is always
     * included, and the result is RESULT_OK.
     */
    fun returnResult(music: MusicItem, start: Int, duration: Int) {
        val intent = Intent()
        intent.putExtra("music_info", music)
        if (start >= 0) {
            intent.putExtra("music_start_time", start)
        }
        if (duration >= 0) {
            intent.putExtra("music_record_duration", duration)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
