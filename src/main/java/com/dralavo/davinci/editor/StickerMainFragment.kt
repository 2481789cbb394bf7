/*
 * Shows sticker categories in a tabbed pager and passes sticker and local-image choices on to
 * whichever parent fragment or host context implements StickerSelectListener. onViewCreated sets
 * up the pager adapter and tab strip, hides the pager behind a progress bar, then observes the
 * view model's category list and starts a load. The load's status switches the progress bar, retry
 * button and pager on and off. Child list fragments call back through
 * StickerListFragment.StickerSelectListener: a downloaded sticker is passed on as
 * onStickerImageReady, and the local entry opens an image picker whose result is passed on as
 * onImageSelected.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerFragmentAdapter
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.flyco.tablayout.SlidingTabLayout
import java.io.File

class StickerMainFragment : DeBaseFragment(), StickerListFragment.StickerSelectListener {

    /**
     * Implemented by the receiver of this fragment's results; onAttach looks for it on the parent
     * fragment first, then on the host context.
     */
    interface StickerSelectListener {
        fun onStickerImageReady(item: StickerItem, imageFile: File)
        fun onImageSelected(path: String?)
    }

    private val viewModel by viewModels<StickerViewModel>()

    /**
     * Set in onAttach and cleared in onDetach, so the safe calls drop any callback that arrives
     * while the fragment is detached.
     */
    private var listener: StickerSelectListener? = null
    private var adapter: StickerFragmentAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When both the parent fragment and the context implement the interface, the parent wins.
        // If neither does, attaching throws, so the host must implement it before this fragment is
        // added.
        listener = if (parentFragment is StickerSelectListener) {
            parentFragment as StickerSelectListener
        } else if (context is StickerSelectListener) {
            context
        } else {
            throw RuntimeException("${parentFragment} or $context must implementation ${StickerSelectListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_sticker_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the visible page's fragment is resumed. The adapter is created before initListeners
        // so that the category observer has an adapter to fill, and the tab strip is bound only
        // after the pager has its adapter.
        adapter = StickerFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        view.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        view.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(view.findViewById(R.id.viewPager))

        // The pager stays hidden until the first load status reports success or failure.
        view.findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        initListeners()
        loadData()
    }

    private fun initListeners() {
        // Null lists are ignored. After new categories reach the adapter, the tab strip is told to
        // rebuild its tabs from it.
        viewModel.categoryList.observe(viewLifecycleOwner, Observer { categoryItems ->
            if (categoryItems != null) {
                adapter?.setCategories(categoryItems)
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()
            }
        })

        // Retry runs loadData again, which observes the LiveData that a new loadCategories call
        // returns.
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener { loadData() }
    }

    override fun onStickerDownloaded(item: StickerItem, imageFile: File) {
        listener?.onStickerImageReady(item, imageFile)
    }

    private fun loadData() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed. A null status,
        // or any value other than 0, 1 or 2, leaves every visibility as it was.
        viewModel.loadCategories().observe(viewLifecycleOwner, Observer<LoadStatus> {
            when (it?.status) {
                // loaded
                0 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // failed, offer a retry
                1 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.VISIBLE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // loading
                2 -> {
                    // Pager visibility is left unchanged here, so a reload that follows a failure
                    // keeps the pager showing while the progress bar is up.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                }
            }
        })
    }

    fun openStickerPicker() {
        // Does nothing when no picker is provided. The request code sends the picked result back
        // to this fragment's onActivityResult.
        DavinciComponents.provideImagePicker()?.pickSingle(this@StickerMainFragment, 3, false, 0, true, 0.0f, REQUEST_STICKER_IMAGE)
    }

    override fun onLocalEntryClick() {
        openStickerPicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_STICKER_IMAGE) {
            // Only results carrying this fragment's request code are handled. A missing picker or
            // a null path means no callback is made.
            DavinciComponents.provideImagePicker()?.getPickedPath(requestCode, resultCode, data)?.let { path ->
                listener?.onImageSelected(path)
            }
        }
    }

    companion object {
        private const val REQUEST_STICKER_IMAGE = 387

        @JvmStatic
        fun newInstance(): StickerMainFragment {
            return StickerMainFragment()
        }
    }
}
