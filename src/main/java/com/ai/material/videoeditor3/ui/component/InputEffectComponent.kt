/*
 * Presents a dropdown input. It shows the bound bean's title, plus either the chosen option's name
 * or, when no option exists, the bean's tips. When a bean is bound, onRelease refreshes the views
 * and preselects the first option if none is chosen yet. Tapping the value text or the button
 * opens a single-choice dialog listing the option names. Picking an item stores that option,
 * updates the text and dispatches an input change event.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeSingleChoiceDialog
import app.log2.LogFacade
import saveme.Save
import java.util.Arrays

class InputEffectComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<InputBean.Dropdown>(context, container) {

    var titleView: TextView? = null
    var valueView: TextView? = null
    var dropDownButton: ImageButton? = null

    /**
     * Stays null until onRelease defaults it or the user picks an item; after that onRelease keeps
     * it rather than resetting it.
     */
    @Save
    var selectedDropdown: InputBean.Dropdown? = null

    fun getValue(): InputBean.Dropdown? {
        return selectedDropdown
    }

    /**
     * Binding reuses onRelease so the views are filled from the newly bound bean.
     */
    override fun onBeanBound(bean: InputBean) {
        onRelease()
    }

    override fun initView() {
        val onClickListener = View.OnClickListener { showSingleChoiceDialog() }
        valueView?.setOnClickListener(onClickListener)
        dropDownButton?.setOnClickListener(onClickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(
            R.layout.video_editor_3_input_effect,
            container,
            false
        ).apply {
            titleView = findViewById(R.id.title_tv)
            valueView = findViewById(R.id.value_tv)
            dropDownButton = findViewById(R.id.drop_down_ib)
        }
    }

    override fun onRelease() {
        val bean = inputBean

        titleView?.text = bean.title

        // Defaults only when nothing is chosen, so an earlier choice survives later onRelease
        // calls.
        if (selectedDropdown == null) {
            if (bean.dropdown?.isNotEmpty() == true) {
                selectedDropdown = bean.dropdown[0]
            }
        }

        selectedDropdown?.let {
            valueView?.text = it.name
        } ?: run {
            valueView?.text = bean.tips
        }
    }

    /**
     * Always accepts; this input has nothing to validate.
     */
    override fun handleInput(log: Boolean): Boolean {
        return true
    }

    fun showSingleChoiceDialog() {
        val bean = inputBean
        if (bean.dropdown.isNullOrEmpty()) {
            return
        }

        val activity = fragment.activity
        // The dialog is not shown once the hosting activity is gone or going.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        var selected: String? = null
        // Stays -1 when no option name equals the current name. For names ["A","B","C"] with "B"
        // selected, it becomes 1.
        var selectedIndex = -1
        try {
            selected = if (selectedDropdown == null) "" else selectedDropdown?.name
            val items: Array<String?> = arrayOfNulls<String>(bean.dropdown.size)
            for (i in items.indices) {
                val dropdown = bean.dropdown[i]
                items[i] = dropdown.name
                // With duplicate names, the last matching index wins.
                if (selected == dropdown.name) {
                    selectedIndex = i
                }
            }
            val dialog = VeSingleChoiceDialog(activity)
            dialog.setItems(Arrays.asList(*items), selectedIndex)
            dialog.setOnItemChoiceListener { dialog, position, items ->
                if (position >= 0 && position < bean.dropdown.size) {
                    selectedDropdown = bean.dropdown[position]

                    valueView?.text = selectedDropdown?.name

                    dispatchInputChangeEvent()
                }
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is logged and swallowed.
            LogFacade.error(TAG, "showSingleChoiceDialog() failed.", e)
        }
    }

    companion object {
        private const val TAG = "InputEffectComponent"
    }
}
