/*
 * Shows the fragment's input components stacked in a vertical LinearLayout, each with a 10dp top
 * margin, and optionally a pro-edit entry view below them. onCreateView must run first, because
 * addViewToContainer fills the rootView that it creates. When the inherited restored input list
 * lines up one-to-one with the components, addViewToContainer re-fires the change event of each
 * component whose restored input already holds a selection.
 */
package com.ai.material.videoeditor3.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean

class UserInputFragment : BaseUserInputFragment() {

    private lateinit var rootView: LinearLayout

    override fun addViewToContainer() {
        // Clearing first lets this method run again without adding each view a second time.
        rootView.removeAllViews()
        // Converts dp to px by the screen density, for example density 2.75 gives 10 * 2.75 =
        // 27.5, which toInt truncates to 27 px.
        val dp2pxParam = appContext.resources.displayMetrics.density
        for (comp in mInputComponentList) {
            // Extra paths are set before the component's view is fetched and added.
            comp.setExtraPaths(mMaterialId, mMaterialName)
            val view = comp.getRootView()
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = (10 * dp2pxParam).toInt()
            rootView.addView(view, lp)
        }

        if (mShowProEditEntry) {
            val proEntry = ServiceLocator.getInstance().getLayoutInflater(context).inflate(
                R.layout.video_editor_3_pro_entry,
                rootView,
                false
            )
            proEntry.setOnClickListener(mOnProEditEntryClickListener)
            rootView.addView(proEntry)
        }

        // Restored inputs: let components that already hold a selection notify their change.
        val inputBeanList = mInputBeanList
        // Index i pairs a bean with a component only when the two lists have the same size;
        // otherwise no events are fired at all.
        if (inputBeanList != null && mInputComponentList.size == inputBeanList.size) {
            for (i in mInputComponentList.indices) {
                val inputBean = inputBeanList?.get(i) ?: InputBean()
                if (!TextUtils.isEmpty(inputBean.selectDataJson)) {
                    val inputComponent = mInputComponentList[i] as BaseInputComponent
                    inputComponent.dispatchInputChangeEvent()
                } else if (inputBean.getMultiPath() != null && inputBean.getMultiPath().size > 0) {
                    var haveSelected = false
                    // findLast returns the last path that has a selection, or null; only whether
                    // it is non-null matters here.
                    inputBean.getMultiPath().findLast {
                        if (!TextUtils.isEmpty((it).selectDataJson)) {
                            return@findLast true
                        }
                        return@findLast false
                    }
                        ?.let {
                            haveSelected = true
                        }
                    if (haveSelected) {
                        val inputComponent = mInputComponentList[i] as BaseInputComponent
                        inputComponent.dispatchInputChangeEvent()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each call builds a new layout and replaces rootView.
        rootView = LinearLayout(context)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        rootView.orientation = LinearLayout.VERTICAL
        return rootView
    }

    override fun getContainerView(): LinearLayout {
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
