/*
 * Shows one category. newInstance stores the MusicCategory in the arguments, and onViewCreated
 * reads it back to set the title and to build the child list fragment in listContainer. The back
 * button finishes the whole activity, not just this fragment.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory

/** One category of the store: its name over the list of its music (a MusicFeaturedFragment of it). */
class MusicCategoryFragment : MSBaseFragment() {

    companion object {
        const val TAG = "MusicCategoryFragment"
        private const val KEY_CATEGORY = "key_category"

        /**
         * The category travels as a Parcelable argument, so it comes back when the fragment is
         * recreated.
         */
        fun newInstance(category: MusicCategory): MusicCategoryFragment = MusicCategoryFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_CATEGORY, category) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.music_store_fragment_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // category can be null here; the title is then empty and null is passed on to the list
        // fragment.
        val category = requireArguments().getParcelable<MusicCategory>(KEY_CATEGORY)
        view.findViewById<TextView>(R.id.titleTv).text = category?.name
        view.findViewById<View>(R.id.backBtn).setOnClickListener { activity?.finish() }
        // The list is added only on first creation, because after a restore the child fragment
        // manager brings the list back itself and adding it again would stack a second list.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.listContainer, MusicFeaturedFragment.newInstance(category))
                .commit()
        }
    }
}
