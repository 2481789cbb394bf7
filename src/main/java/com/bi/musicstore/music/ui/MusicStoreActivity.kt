package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.ui.adapter.MusicStorePagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * The store's main screen (MusicStoreAPI.startActivityForResult opens it): the tabs of the device's
 * music and the store's featured music, a search entry and the store's banner. A music picked here,
 * in the search or in a category ends this screen with that music as its result.
 */
class MusicStoreActivity : MSBaseActivity() {

    companion object {
        private const val REQUEST_CODE_SEARCH = 0x124b
        private const val FEATURED_TAB = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_main)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = MusicStorePagerAdapter(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        viewPager.currentItem = FEATURED_TAB

        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.searchBtn).setOnClickListener {
            MusicSearchActivity.start(this, REQUEST_CODE_SEARCH)
        }
        MSServices.adService?.createAdView(this, findViewById<FrameLayout>(R.id.adContainer))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SEARCH) {
            // The music picked in the search is this screen's result.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        } else {
            MSServices.bizService?.onMusicStoreActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        MSServices.adService?.resume()
    }

    override fun onPause() {
        super.onPause()
        MSServices.adService?.pause()
    }

    override fun onDestroy() {
        MSServices.adService?.destroy()
        super.onDestroy()
    }
}
