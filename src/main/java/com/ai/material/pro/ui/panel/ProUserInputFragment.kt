/*
 * Hosts a row of input components in a LinearLayout that onCreateView creates and getContainerView
 * exposes to the base class. addViewToContainer fills that layout from mInputComponentList, so it
 * relies on onCreateView having run first, because the lateinit root would otherwise throw.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ai.material.videoeditor3.ui.BaseUserInputFragment
import com.ai.material.videoeditor3.ui.component.BaseInputComponent

class ProUserInputFragment : BaseUserInputFragment() {
    private lateinit var rootView: LinearLayout
    override fun addViewToContainer() {
        // Clearing first lets a repeated call rebuild the row without adding any view twice.
        rootView.removeAllViews()
        val resource = appContext.resources
        val density = resource.displayMetrics.density
        mInputComponentList.forEachIndexed { index, item: BaseInputComponent<*> ->
            item.setExtraPaths(mMaterialId, mMaterialName)
            val component = item.getRootView()
            // This cast throws if a component's root view has no margin-capable layout params.
            val params = component.layoutParams as ViewGroup.MarginLayoutParams
            if (index > 0) {
                // Every component after the first is spaced 12 dp from its neighbour, so a density
                // of 2.0 gives a 24 px left margin.
                params.leftMargin = (12 * density).toInt()
            }
            rootView.addView(component, params)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = LinearLayout(inflater.context)
        rootView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        rootView.layoutMode = 1
        return rootView
    }

    override fun getContainerView(): LinearLayout {
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
