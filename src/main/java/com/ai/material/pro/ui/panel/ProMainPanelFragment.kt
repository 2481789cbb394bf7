/*
 * Fragment for the main edit panel: a horizontal list of custom effects with a header row, an
 * embedded effect category fragment, and a user input child fragment. Events from the category
 * fragment go to the listener set through setConfirmEditListener, list clicks and deletes go to
 * the parent fragment as OnCustomEffectCallback, and user input changes go to the parent as a
 * modification listener. The parent drives the selection through addCustomEffect,
 * removeCustomEffect and setCurrSelectedCustomEffect, which update adapter.currSelectedItem and
 * rebind the affected rows. The parent must implement both listener types before onAttach returns,
 * and the user input fragment is only set up after the first resume.
 */
package com.ai.material.pro.ui.panel

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.proeditor.R
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import ads.ModificationListener as OnUIChangedListener
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.widget.ClickZoomTouchListener

class ProMainPanelFragment : ProBaseFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created with the fragment itself, so the list data and selection outlive any recreation of
     * the view.
     */
    private val adapter = InputEffectAdapter()

    private val proVideoEditViewModel by activityViewModels<ProVideoEditViewModel>()
    private lateinit var effectCateFragment: ProEffectMainFragment

    private var mProEffectPanelListener: ProEffectPanelListener? = null
    private var onUIChangedListener: OnUIChangedListener? = null
    private var onCustomEffectCallback: OnCustomEffectCallback? = null

    /**
     * Assigned only in initUserInputFragment, which runs after resume, so getUserInputData called
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userInputFragment: ProUserInputFragment

    fun getPlayButton(): View? = view?.findViewById<ImageView>(R.id.playBtn)
    /**
     * Collects the user input fragment's current state into a fresh Bundle; initUserInputFragment
     * later restores the view model's userInputData through restoreComponentState.
     */
    fun getUserInputData(): Bundle? {
        val bundle = Bundle()
        userInputFragment.saveComponentState(bundle)
        return bundle
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout must hold a ProEffectMainFragment under effect_fragment, otherwise this cast
        // throws.
        effectCateFragment =
            childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        // Each callback is only relayed, and it is dropped while setConfirmEditListener has not
        // been called.
        effectCateFragment.setListener(object : ProEffectMainFragment.ProEffectCateListener {
            override fun catePanelDidAppear() {
                mProEffectPanelListener?.catePanelDidAppear()
            }

            override fun catePanelDidDisAppear() {
                mProEffectPanelListener?.catePanelDidDisAppear()
            }

            override fun confirmEdit() {
                mProEffectPanelListener?.confirmEdit()
            }
        })
        initRecyclerView()

        // init user input fragment
        lifecycleScope.launchWhenResumed {
            // launchWhenResumed defers the setup until the fragment is resumed, and the
            // isInitialized check stops a second run from rewiring the same child fragment.
            if (!this@ProMainPanelFragment::userInputFragment.isInitialized) initUserInputFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both casts throw when there is no parent fragment or it lacks either interface, so the
        // parent must implement ModificationListener and OnCustomEffectCallback.
        onUIChangedListener = parentFragment as OnUIChangedListener
        onCustomEffectCallback = parentFragment as OnCustomEffectCallback
    }

    fun onBackPressed() {
        effectCateFragment.onBackPressed()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated through the ServiceLocator inflater and not the one passed in, with
        // attachToRoot false because the fragment manager attaches the returned view.
        val rootView = ServiceLocator.getInstance().getLayoutInflater(this).inflate(
            R.layout.material_pro_main_panel_fragment,
            container, false
        )

        // The header is appended at index -1 in a horizontal header layout, and centering it
        // vertically lines it up with the effect items.
        ServiceLocator.getInstance().getLayoutInflater(this).inflate(R.layout.material_pro_user_input_header, null)
            .also { headerView ->
                adapter.addHeaderView(headerView, -1, LinearLayout.HORIZONTAL)
                adapter.headerLayout.gravity = Gravity.CENTER_VERTICAL
            }

        recyclerView = rootView.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.adapter = adapter
        return rootView
    }

    /**
     * Clearing the parent callbacks makes later list or input events do nothing instead of
     * reaching a detached parent.
     */
    override fun onDetach() {
        super.onDetach()
        onUIChangedListener = null
        onCustomEffectCallback = null
    }

    /**
     * The new effect becomes the selection before it is appended, so it binds as selected.
     * Example: A selected, add B; B is appended highlighted and A is rebound without its stroke.
     * With no previous selection the adapter's notifyItemChanged returns early.
     */
    fun addCustomEffect(effectContext: EffectContext) {
        val prevSelectedItem = adapter.currSelectedItem
        adapter.currSelectedItem = effectContext
        adapter.addData(effectContext)
        if (prevSelectedItem != effectContext) adapter.notifyItemChanged(prevSelectedItem)
    }

    /**
     * Matches by equality. It clears the selection if the removed effect was selected, and it
     * removes nothing when the effect is absent.
     */
    fun removeCustomEffect(effectContext: EffectContext) {
        val currSelectedItem = adapter.currSelectedItem
        if (currSelectedItem == effectContext) {
            adapter.currSelectedItem = null
        }

        val i = adapter.data.indexOfFirst { it == effectContext }
        if (i > -1) adapter.remove(i)
    }

    /**
     * Same as the EffectContext overload, but it matches rows by skyEffectTrackId.
     */
    fun removeCustomEffect(wrapper: EffectWrapper) {
        val currSelectedItem = adapter.currSelectedItem
        val currSkyEffTrackId = currSelectedItem?.wrapper?.skyEffectTrackId
        if (currSkyEffTrackId == wrapper.skyEffectTrackId) {
            adapter.currSelectedItem = null
        }

        val i = adapter.data.indexOfFirst { it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId }
        if (i > -1) adapter.remove(i)
    }

    private fun initRecyclerView() {
        // Positions outside the data list are ignored before the item is handed to the parent.
        adapter.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < adapter.data.size) {
                onCustomEffectCallback?.onCustomEffectClick(adapter.data[position])
            }
        }

        adapter.onAdapterItemDeleteListener = object : OnAdapterItemDeleteListener {
            override fun onDelete(effectContext: EffectContext) {
                onCustomEffectCallback?.onCustomEffectDelete(effectContext)
            }
        }
    }

    private val proUserInputFragmentTAG = "user_input_fragment"
    private fun initUserInputFragment() {
        val proVideoOptions = proVideoEditViewModel.proVideoOptions
        // The child must already exist under this tag as a ProUserInputFragment, otherwise the !!
        // throws NullPointerException.
        with((childFragmentManager.findFragmentByTag(proUserInputFragmentTAG) as? ProUserInputFragment)!!) {
            userInputFragment = this
            setInputList(proVideoOptions.inputBeanList)
            setInputResourcePath(proVideoOptions.inputResourcePath)
            setVideoInputBean(proVideoOptions.videoInputBean)
            setMaterialInfo(proVideoOptions.materialId, proVideoOptions.materialName)
            setOnUIChangedListener(object : OnUIChangedListener {
                override fun preChanged() {
                    onUIChangedListener?.preChanged()
                }

                override fun onCancel() {
                    onUIChangedListener?.onCancel()
                }

                override fun onChanged(modificationCollector: ModificationCollector) {
                    onUIChangedListener?.onChanged(modificationCollector)
                }
            })
            // init runs after all setters, and the saved state is restored last so it overrides
            // the defaults that init set up.
            init()
            restoreComponentState(proVideoEditViewModel.userInputData)
        }
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise, and does nothing while no
     * view exists.
     */
    fun setPlayButtonState(isPlaying: Boolean) {
        if (isPlaying) {
            (getPlayButton() as ImageView?)?.let {
                it.setImageResource(R.drawable.material_pro_ic_stop)
            }
        }else {
            (getPlayButton() as ImageView?)?.let {
                it.setImageResource(R.drawable.material_pro_ic_play)
            }
        }
    }

    fun setConfirmEditListener(l: ProEffectPanelListener) {
        this.mProEffectPanelListener = l
    }

    /**
     * An unchanged selection returns early. Otherwise both the old and the new row are rebound,
     * and a null on either side is skipped by the adapter's notifyItemChanged.
     */
    fun setCurrSelectedCustomEffect(effectContext: EffectContext?) {
        if (effectContext == adapter.currSelectedItem) return
        val currSelectedItem = adapter.currSelectedItem
        adapter.currSelectedItem = effectContext
        adapter.notifyItemChanged(currSelectedItem)
        adapter.notifyItemChanged(effectContext)
    }

    /**
     * The row is found by skyEffectTrackId, and a wrapper that matches no row leaves the selection
     * null. The comparison runs after the lookup, so an unchanged result rebinds nothing.
     */
    fun setCurrSelectedCustomEffect(effectWrapper: EffectWrapper?) {
        val currSelectedItem = adapter.currSelectedItem
        if (effectWrapper == null) {
            adapter.currSelectedItem = null
        } else {
            adapter.currSelectedItem =
                adapter.data.find { it.wrapper.skyEffectTrackId == effectWrapper.skyEffectTrackId }
        }

        if (currSelectedItem == adapter.currSelectedItem) return

        adapter.notifyItemChanged(currSelectedItem)
        adapter.notifyItemChanged(adapter.currSelectedItem)
    }

    class InputEffectAdapter :
        BaseQuickAdapter<EffectContext, BaseViewHolder>(R.layout.material_pro_item_custom_effect) {

        /**
         * A single touch listener instance is shared by every row.
         */
        private val clickZoomTouchListener = ClickZoomTouchListener(0.9f)

        /**
         * The setter only stores the value, so callers must rebind the old and new rows
         * themselves.
         */
        var currSelectedItem: EffectContext? = null
            set(value) {
                field = value
            }

        var onAdapterItemDeleteListener: OnAdapterItemDeleteListener? = null

        /**
         * Binds the effect image and the delete click, and shows the stroke and the delete icon
         * only on the row equal to currSelectedItem.
         */
        override fun convert(helper: BaseViewHolder, item: EffectContext) {
            val imgView = helper.getView<ImageView>(R.id.image_view)
            Glide.with(imgView).load(item.config.item?.effImg).into(imgView)
            helper.itemView.setOnTouchListener(clickZoomTouchListener)

            helper.getView<View>(R.id.deleteIv).setOnClickListener {
                onAdapterItemDeleteListener?.onDelete(item)
            }

            if (currSelectedItem == item) {
                helper.setVisible(R.id.strokeView, true)
                helper.setVisible(R.id.deleteIv, true)
            } else {
                helper.setVisible(R.id.strokeView, false)
                helper.setVisible(R.id.deleteIv, false)
            }

        }

        /**
         * The adapter position is the data index plus the header count. Example: one header and
         * the item at index 2 gives position 3.
         */
        fun notifyItemChanged(effectContext: EffectContext?) {
            effectContext ?: return
            val i = data.indexOfFirst { it == effectContext }
            notifyItemChanged(i + headerLayoutCount)
        }
    }

    /**
     * Implemented by the parent fragment, which receives list clicks and deletes.
     */
    interface OnCustomEffectCallback {
        fun onCustomEffectClick(effectContext: EffectContext)
        fun onCustomEffectDelete(effectContext: EffectContext)
    }

    /**
     * Bridges the adapter's delete icon back to the fragment.
     */
    interface OnAdapterItemDeleteListener {
        fun onDelete(effectContext: EffectContext)
    }

    /**
     * Receives category panel visibility changes and edit confirmation from the embedded effect
     * fragment.
     */
    interface ProEffectPanelListener {
        fun catePanelDidAppear()
        fun catePanelDidDisAppear()
        fun confirmEdit()
    }
}
