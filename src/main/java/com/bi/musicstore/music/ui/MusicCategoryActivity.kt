/*
 * Hosts MusicCategoryFragment for one MusicCategory passed in the launch intent. The companion
 * start method launches it for a result from an Activity or a Fragment, and the inherited
 * returnResult sends the chosen music back. The activity stays registered with Sly from onCreate
 * to onDestroy.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

class MusicCategoryActivity : MSBaseActivity() {

    companion object {
        const val TAG = "MusicSearchActivity"
        private const val EXTRA_CATEGORY = "musicstorecategoryactivity_extra_category"
        /**
         * - **Activity**： 在指定的 requestCode 回调 onActivityResult
         * - **Fragment**： 在指定的 requestCode 回调 onActivityResult
         *
         * @param any Activity 或者 Fragment
         * @param category 音乐数据
         * @param requestCode 请求编码
         */
        fun start(any: Any?, category: MusicCategory, requestCode: Int) {
            // Any other type, null included, throws InvalidParameterException. A Fragment with no
            // context returns without launching.
            val isActivity = any is Activity
            val context = if (isActivity) any as Context else {
                if (any is Fragment) any.context else throw InvalidParameterException("必须是Activity或者Fragment")
            } ?: return
            val intent = Intent(context, MusicCategoryActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            // Launching through the Fragment routes the result to that fragment's onActivityResult
            // with the same requestCode.
            if (isActivity) ((any as Activity).startActivityForResult(intent, requestCode))
            else (any as Fragment).startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setContentView(R.layout.music_store_activity_category)
        // Paired with unSubscribe in onDestroy.
        Sly.subscribe(this)

        // A missing category throws, so the screen must be opened with the extra that start puts
        // in.
        val category = intent?.getParcelableExtra<MusicCategory>(EXTRA_CATEGORY)
                ?: throw InvalidParameterException("category can not be null.")
        val categoryFragment = MusicCategoryFragment.newInstance(category)
        // After recreation the fragment manager already holds the restored fragment. A new one is
        // therefore added only on first creation, and otherwise the instance built above goes
        // unused.
        if (supportFragmentManager.findFragmentByTag(MusicCategoryFragment.TAG) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, categoryFragment, MusicCategoryFragment.TAG)
                    .commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }
}
