/*
 * Binds each Notification to a message_adapter_item row: nickname, avatar, rounded cover, relative
 * post time and a content line. The content line depends on the messageType given at construction.
 * Type 4 shows a fixed like string with a like icon on its left. Other types show the message text
 * with the sender name styled by ClickableLinkSpan. Avatar taps are registered as child clicks so
 * the adapter's child-click listener receives them.
 */
package com.ai.fly.user.message.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ai.fly.base.wup.VF.Notification
import com.ai.fly.user.R
import com.ai.fly.utils.TimeFormatHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader

import resource.ResourceUtils

class MessageAdapter(private val messageType: Int) :
    BaseQuickAdapter<Notification, BaseViewHolder>(R.layout.message_adapter_item) {

    private val likeIcon: Drawable = ResourceUtils.getDrawable(R.drawable.message_item_icon_like)

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size is
     * set once here and reused for every row.
     */
    init {
        likeIcon.setBounds(
            0,
            0, likeIcon.intrinsicWidth, likeIcon.intrinsicHeight
        )
    }

    override fun convert(helper: BaseViewHolder, item: Notification?) {
        helper.addOnClickListener(R.id.user_icon_iv)
        // Only the row at adapterPosition 0 shows the top_margin view; all other rows have it
        // gone.
        helper.setGone(R.id.top_margin, helper.adapterPosition == 0)

        val userIconIv: ImageView? = helper.getView(R.id.user_icon_iv)
        val momentCoverIv: ImageView? = helper.getView(R.id.moment_cover_iv)
        val momentContentIv: TextView? = helper.getView(R.id.moment_content_tv)

        helper.setText(R.id.user_name_tv, item?.sNickname)
        ImageLoader.with(mContext).load(userIconIv, item?.sIconUrl)
        ImageLoader.with(mContext).loadRounded(momentCoverIv, item?.sPicUrl, DensityUtil.dp2px(3f))

        if (messageType == 4) {
            momentContentIv?.setText(R.string.message_like_your_video)
            momentContentIv?.setCompoundDrawables(likeIcon, null, null, null)
        } else {
            bindContent(momentContentIv, item?.sMessage, item?.sContent)
        }

        helper.setText(R.id.moment_time_tv, item?.let {
            // iPostTime is in seconds, so 60 becomes 60000 ms before formatting; a null item
            // leaves the time text null.
            val postTime = it.iPostTime * 1000L
            TimeFormatHelper.formatRelativeTime(postTime)
        })
    }


    private fun bindContent(momentContentIv: TextView?, userName: String?, content: String?) {
        // A null or blank name skips the span, and only the content is shown.
        if (userName != null && !userName.trim().isEmpty()) {
            val builder = "$userName $content"
            val spannable = SpannableString(builder)

            //设置可点击的TextView
            val span: ClickableSpan = ClickableLinkSpan()
            // The span covers only the name: for name "Ann" and content "hi", the text is "Ann hi"
            // and characters 0 to 3 get the link style.
            spannable.setSpan(span, 0, 0 + userName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            momentContentIv?.text = spannable
            // ClickableSpan only reacts to touches when the TextView uses LinkMovementMethod.
            momentContentIv?.movementMethod = LinkMovementMethod.getInstance()
            momentContentIv?.setHintTextColor(Color.TRANSPARENT)
        } else {
            momentContentIv?.text = content
        }
    }


    /**
     * Styles the name blue with no underline; onClick is empty, so tapping the name does nothing.
     */
    class ClickableLinkSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            //去掉下划线
            ds.color = Color.parseColor("#3897EE")
            ds.isUnderlineText = false
        }

        //这里为点击监听事件
        override fun onClick(widget: View) {
            //do nothing

        }
    }

}
