/*
 * Shows a dialog with a close view and two actions: tv_del runs delCallBack and tv_ad runs
 * adCallBack.
 */
package com.dralavo.davinci.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dralavo.davinci.R

class RewardAdTipDialog @JvmOverloads constructor(
    context: Context,
    private val delCallBack: () -> Unit,
    private val adCallBack: () -> Unit,
    themeResId: Int = R.style.com_dialog
) : Dialog(context, themeResId), View.OnClickListener {


    init {
        setContentView(R.layout.dialog_reward_ad_tip)
        findViewById<View>(R.id.view_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_del).setOnClickListener(this)
        findViewById<View>(R.id.tv_ad).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_close -> {

            }
            R.id.tv_del -> {
                delCallBack.invoke()
            }

            R.id.tv_ad -> {
                adCallBack.invoke()
            }
        }
        // Every click dismisses, including close, which runs no callback, so each callback runs
        // while the dialog is still showing.
        dismiss()
    }
}
