/*
 * Hosts the background picker: a tab strip over a pager whose pages are filled from the category
 * list in the activity-scoped BackgroundViewModel. onAttach resolves the Callback host,
 * onViewCreated wires the pager and tabs and then starts loading, and the load status toggles the
 * spinner, retry button and pager. Selections from the child pages arrive through the
 * BgListFragment.Listener methods, which update the view model's selected background and forward
 * to the host. Crop and pick requests go to the image picker with request code 1003, and
 * onActivityResult matches that code to hand a local path back to the host.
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgFragmentAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.util.AnalyticsDelegate
import java.io.File

class BgMainFragment : DeBaseFragment(), BgListFragment.Listener {
    companion object Factory {
        @JvmStatic
        fun get(): BgMainFragment {
            return BgMainFragment()
        }
    }

    /**
     * Implemented by the parent fragment or the host activity; receives the final outcome of this
     * fragment's selections.
     */
    interface Callback {
        fun onCleared()

        fun onLocalPathPicked(path: String)

        fun onBackgroundSelected(item: BgItem, bgFile: File, maskFile: File?)
    }

    private var callback: Callback? = null

    private var adapter: BgFragmentAdapter? = null

    /**
     * Scoped to the activity, so the categories and selection are shared with other fragments of
     * the same activity.
     */
    val viewModel: BackgroundViewModel by activityViewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment

        // The parent fragment takes priority over the activity; if neither implements Callback,
        // attaching fails with a RuntimeException.
        callback = when {
            parent is Callback -> parent
            context is Callback -> context
            else -> throw RuntimeException("$parent or $context must implementation ${Callback::class.java.name}")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no callback reaches a host this fragment has left.
        callback = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_bg_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init adapter
        adapter = BgFragmentAdapter(childFragmentManager, 1)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // The pager stays hidden and the spinner shown until loadData reports a status.
        requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        initListeners()
        loadData()
    }

    private fun initListeners() {
        // Observed with the view lifecycle, so updates stop once the view is destroyed.
        viewModel.categoryList.observe(viewLifecycleOwner, Observer<ArrayList<CategoryItem>> {
            it?.let {
                adapter?.setCategories(it)
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()
                // With more than one page, the pager opens on the second one without animation;
                // for example, three categories give a count of 3, so page index 1 is shown.
                if ((adapter?.count ?: 0) > 1) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
                }
            }
        })

        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setOnTabSelectListener(
            object : OnTabSelectListener {
                override fun onTabSelect(index: Int) {
                    val title =
                        adapter?.getPageTitle(index)?.toString()!!
                    AnalyticsDelegate.recordEvent("DavinciBgSelectCategoryClick", title)
                }

                override fun onTabReselect(index: Int) {
                }
            })
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener {
            loadData()
        }
    }

    private fun loadData() {
        // Each call, including every retry tap, observes the LiveData that loadCategories returns.
        viewModel.loadCategories().observe(viewLifecycleOwner, Observer<LoadStatus> {
            when (it?.status) {
                // loaded: show the pages
                0 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // failed: offer a retry
                1 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility =
                        View.VISIBLE
                    // The pager stays visible on failure so pages already loaded stay usable
                    // beside the retry button.
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // loading
                2 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    // Pager visibility is left unchanged while loading.
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                }
            }
        })
    }

    override fun onBgItemSelected(item: BgItem) {
        // The selection is cleared first; it is only set again once onBgFileReady delivers the
        // files.
        viewModel.selectBackground(null)
        // A missing localUrl is passed as an empty string; the result returns through
        // onActivityResult under request code 1003.
        DavinciComponents.provideImagePicker()?.crop(this@BgMainFragment, item.localUrl ?: "", 1003)
    }

    override fun onPickImage() {
        viewModel.selectBackground(null)
        DavinciComponents.provideImagePicker()?.pickSingle(this@BgMainFragment,3, false, 0, true, 0f, 1003)
    }

    override fun onSelectionCleared() {
        viewModel.selectBackground(null)
        callback?.onCleared()
    }

    override fun onBgFileReady(item: BgItem, bgFile: File, maskFile: File?) {
        viewModel.selectBackground(item)
        callback?.onBackgroundSelected(item, bgFile, maskFile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for the code used by crop and pickSingle are handled.
        if (requestCode == 1003) {
            DavinciComponents.provideImagePicker()?.let { imagePicker ->
                imagePicker.getPickedPath(requestCode, resultCode, data)?.let { path ->
                    callback?.onLocalPathPicked(path)
                }
                // Recorded whenever a picker is available, whether or not a path came back.
                AnalyticsDelegate.onEvent("DavinciLocalCutClick")
            }
        }
    }

    fun markLoaded() {
        // Sets the view model's loading flag only if the adapter has at least one page.
        if ((adapter?.count ?: 0) > 0) {
            viewModel.loading.value = true
        }
    }
}
