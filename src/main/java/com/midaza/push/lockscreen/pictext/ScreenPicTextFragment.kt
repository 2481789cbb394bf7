/*
 * Fills the shared card from the push's picText part; without that part bind returns and the card
 * keeps the layout's defaults.
 */
package com.midaza.push.lockscreen.pictext

import android.view.View
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushFragment

/** A picture-and-text lock-screen push. */
class ScreenPicTextFragment : ScreenPushFragment() {

    override fun bind(view: View) {
        val picText = pushMsg?.picText ?: return
        showCard(view, picText.title, picText.subTitle, picText.coverPic, picText.action)
    }

    companion object {
        fun newInstance(pushMsg: ScreenPushMsg) = withMsg(ScreenPicTextFragment(), pushMsg)
    }
}
