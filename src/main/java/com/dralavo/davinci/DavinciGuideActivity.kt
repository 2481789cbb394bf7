/*
 * Shows a full-screen guide video from the app's raw resources in a loop until the user taps the
 * got-it button. onCreate binds the button and starts the video, onPause and onResume share
 * savedPosition so playback picks up where it stopped, and onDestroy releases the player.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import kotlinx.android.synthetic.main.de_activity_davinci_guide.*

class DavinciGuideActivity : Activity() {

    // Playback offset in milliseconds, written only when onPause finds the video playing; it stays
    // 0 until then, so the first resume seeks to the start.
    private var savedPosition = 0

    companion object{

        @JvmStatic
        fun start(context: Context) {

            val intent = Intent(context, DavinciGuideActivity::class.java)
            context.startActivity(intent)

        }

    }


    private fun bindGotItButton(){

        findViewById<View>(R.id.btnGotIt).setOnClickListener {
            try {
                // If going back throws, finish closes the activity directly instead.
                onBackPressed()
            } catch (e: Exception) {
                finish()
            }
        }

    }

    private fun setupVideo(){

        val uri = "android.resource://" + packageName + "/" + R.raw.de_guide
        videoView.setVideoURI(Uri.parse(uri))
        videoView.setZOrderOnTop(true)
        // video 循环播放
        videoView.setOnPreparedListener { mp ->
            mp.start()
            mp.isLooping = true
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener { _, _, _ -> true }
        videoView.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature has to run before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.de_activity_davinci_guide)

        bindGotItButton()
        setupVideo()
    }


    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            savedPosition = videoView.currentPosition
            videoView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!videoView.isPlaying){
            videoView.seekTo(savedPosition)
            videoView.start()
        }
    }
}
