package com.bi.musicstore.music

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.ui.MusicStoreActivity

/**
 * The music store's entry: the host app sets its services factory once, opens the store for a result
 * and reads the picked music from that result.
 *
 * The result (Activity.RESULT_OK) carries the extras that MSBaseActivity.returnResult puts in:
 * [EXTRA_MUSIC_INFO] the picked [MusicItem] (Parcelable; musicPath is the local file, musicClipPath
 * the cut part when the store cut it), [EXTRA_MUSIC_START_TIME] where the used part starts, in ms, and
 * [EXTRA_MUSIC_RECORD_DURATION] its length, in s; the last two only when the screen that picked gave them.
 */
object MusicStoreAPI {

    const val EXTRA_MUSIC_INFO = "music_info"
    const val EXTRA_MUSIC_START_TIME = "music_start_time"
    const val EXTRA_MUSIC_RECORD_DURATION = "music_record_duration"

    /** Download state of a store music. */
    enum class DownLoadState { NORMAL, DOWNLOADING, FINISH, ERROR }

    /** Preview state of a music in a list. */
    enum class PlayState { NORMAL, PLAY, STOP }

    /** Whether a music played from the network is still being prepared. */
    enum class PreparedState { NORMAL, PREPARING, ERROR }

    /** The picked music of a store result, with the request it answers. */
    class MSResultWrapper(
        @JvmField val requestCode: Int,
        @JvmField val musicItem: MusicItem,
        /** Start of the used part in ms; 0 when not given. */
        @JvmField val startTimeMs: Int,
        /** Length of the used part in s; -1 when not given. */
        @JvmField val durationS: Int
    )

    fun setServiceFactory(c: Class<out IMsServicesFactory>?) {
        MSServices.setFactory(c)
    }

    /** Opens the store; the result comes to the fragment's onActivityResult with requestCode. */
    fun startActivityForResult(fragment: Fragment, option: MSLaunchOption?, requestCode: Int) {
        val context = fragment.context ?: return
        fragment.startActivityForResult(storeIntent(context, option), requestCode)
    }

    /** Opens the store; the result comes to the activity's onActivityResult with requestCode. */
    fun startActivityForResult(activity: Activity, option: MSLaunchOption?, requestCode: Int) {
        activity.startActivityForResult(storeIntent(activity, option), requestCode)
    }

    /** The picked music of a result intent, or null when the intent holds none. */
    fun parseActivityResult(requestCode: Int, data: Intent?): MSResultWrapper? {
        val item = data?.getParcelableExtra<MusicItem>(EXTRA_MUSIC_INFO) ?: return null
        return MSResultWrapper(
            requestCode, item,
            data.getIntExtra(EXTRA_MUSIC_START_TIME, 0),
            data.getIntExtra(EXTRA_MUSIC_RECORD_DURATION, -1)
        )
    }

    /** The option holds for every screen of the store until the next launch replaces it. */
    private fun storeIntent(context: Context, option: MSLaunchOption?): Intent {
        MSServices.launchOption = option
        return Intent(context, MusicStoreActivity::class.java)
    }
}
