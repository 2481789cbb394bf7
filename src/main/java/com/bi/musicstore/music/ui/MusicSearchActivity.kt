/*
 * Hosts the music search screen as a single fragment and offers a launcher that opens it for a
 * result from either an activity or a fragment. onCreate subscribes the activity to Sly and
 * onDestroy unsubscribes it, so the two calls must stay paired. The fragment is looked up by tag
 * before being added, so one that was restored after recreation is reused rather than duplicated.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.bi.musicstore.R

import java.security.InvalidParameterException

import tv.athena.core.sly.Sly

class MusicSearchActivity : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_search)
        Sly.subscribe(this)
        var fragment = supportFragmentManager.findFragmentByTag("MusicStoreSearchFragment") as MusicSearchFragment?
        if (fragment == null) {
            fragment = MusicSearchFragment.newInstance()
            // commitAllowingStateLoss lets the add go through even if state was already saved.
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "MusicStoreSearchFragment").commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    companion object {

        /**
         * Accepts an Activity or a Fragment. A fragment with no context returns without starting
         * anything, and null or any other type throws InvalidParameterException.
         */
        fun start(fragmentOrActivity: Any?, requestCode: Int) {
            val isActivity = fragmentOrActivity is Activity
            val context = when {
                isActivity -> {
                    fragmentOrActivity as Context
                }
                fragmentOrActivity is Fragment -> {
                    fragmentOrActivity.getContext() ?: return
                }
                else -> {
                    throw InvalidParameterException(("必须是Activity或者Fragment"))
                }
            }
            val intent = Intent(context, MusicSearchActivity::class.java)
            // Starting from the caller's own type sends the result to that object's
            // onActivityResult with this requestCode, so a fragment gets it rather than its
            // activity.
            if (isActivity) {
                fragmentOrActivity as Activity
                fragmentOrActivity.startActivityForResult(intent, requestCode)
            } else {
                fragmentOrActivity as Fragment
                fragmentOrActivity.startActivityForResult(intent, requestCode)
            }
        }
    }
}
