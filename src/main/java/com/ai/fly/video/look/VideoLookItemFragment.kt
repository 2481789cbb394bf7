/*
 * Shows one moment's video as a page of VideoLookActivity. When the page resumes it clears the
 * moment's new flag, then moves the activity's shared player into its own root view and plays the
 * moment's video url. When the page pauses it pauses that player, so only the page on screen
 * plays. The moment comes from the fragment's arguments, set by getInstance.
 */
package com.ai.fly.video.look

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.fly.video.VideoCallback

/**
 * One page of VideoLookActivity: while shown it plays its status video (a file path) on the
 * activity's shared performer and marks the video seen.
 */
class VideoLookItemFragment : Fragment() {

    /**
     * Created on first use and scoped to this fragment.
     */
    private val viewModel: VideoLookItemViewModel by lazy {
        ViewModelProvider(this).get(VideoLookItemViewModel::class.java)
    }

    /**
     * Read from the arguments on each access, so it is null when the fragment was not made through
     * getInstance.
     */
    private val moment: MomentWrap?
        get() = arguments?.getSerializable(KEY_MOMENT) as MomentWrap?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.video_look_item_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // Without a moment, the page neither clears a flag nor plays.
        val moment = moment ?: return
        // The flag is cleared even when the activity gives no player.
        viewModel.clearNewFlag(moment.lMomId)
        val performer = (activity as? VideoCallback)?.getPerformer() ?: return
        // Moves the shared player into this page's root, filling it.
        performer.attachTo(view as ViewGroup, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        performer.play(moment.tVideo?.sVideoUrl, 2)
    }

    override fun onPause() {
        super.onPause()
        (activity as? VideoCallback)?.getPerformer()?.pause()
    }

    companion object {
        private const val KEY_ENTER_FROM = "key_enter_source"
        /**
         * The same key that OperAdPreviewItemFragment reads its moment from.
         */
        private const val KEY_MOMENT = "key_moment_wrap"

        @JvmStatic
        fun getInstance(enterFrom: String, momentWrap: MomentWrap): VideoLookItemFragment {
            // Everything goes into the arguments Bundle, so the values survive the fragment being
            // recreated.
            val fragment = VideoLookItemFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ENTER_FROM, enterFrom)
            bundle.putSerializable(KEY_MOMENT, momentWrap)
            fragment.arguments = bundle
            return fragment
        }
    }
}
