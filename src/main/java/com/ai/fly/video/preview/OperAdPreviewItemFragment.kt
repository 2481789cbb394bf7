/*
 * Shows the page for an operator ad: a centred text of the ad's jump url. A tap opens that url
 * through Router. The moment arrives in the arguments under the same keys that
 * VideoLookItemFragment uses.
 */
package com.ai.fly.video.preview

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.router.Router

/** The page of an operator's ad (a moment list entry of type 1 whose ad has type 2): a tap opens the ad's link. */
class OperAdPreviewItemFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing or mistyped argument gives a null moment, and the link then falls back to an
        // empty string.
        val wrap = arguments?.getSerializable("key_moment_wrap") as? MomentWrap
        val link = wrap?.tOperAd?.sJumpUrl ?: ""
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = link
            // The link is fixed when the view is created; each tap opens it from the fragment's
            // current activity.
            setOnClickListener { Router.open(requireActivity(), link) }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(enterFrom: String, momentWrap: MomentWrap): OperAdPreviewItemFragment {
            val fragment = OperAdPreviewItemFragment()
            // Keys match those VideoLookItemFragment.getInstance writes, so either fragment can
            // read a Bundle written by the other.
            fragment.arguments = Bundle().apply {
                putString("key_enter_source", enterFrom)
                putSerializable("key_moment_wrap", momentWrap)
            }
            return fragment
        }
    }
}
