/*
 * Fills the card from the push's material part and shows a button that opens the same action as a
 * tap on the card.
 */
package com.midaza.push.lockscreen.material

import android.view.View
import android.widget.TextView
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushFragment

/** A template's lock-screen push: its cover, title and a button to make it. */
class ScreenMaterialFragment : ScreenPushFragment() {

    /**
     * Without a material part the card stays as the layout has it; a button without text of its
     * own keeps the layout's text.
     */
    override fun bind(view: View) {
        val material = pushMsg?.material ?: return
        showCard(view, material.title, material.subTitle, material.coverPic, material.action)
        view.findViewById<TextView>(R.id.screenPushBtn).apply {
            visibility = View.VISIBLE
            if (!material.btnText.isNullOrEmpty()) text = material.btnText
            setOnClickListener { open(material.action) }
        }
    }

    companion object {
        fun newInstance(pushMsg: ScreenPushMsg) = withMsg(ScreenMaterialFragment(), pushMsg)
    }
}
