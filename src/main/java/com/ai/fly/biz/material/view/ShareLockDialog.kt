package com.ai.fly.biz.material.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import com.bumptech.glide.Glide
import java.io.File

/**
 * "Share to unlock": the template's cover and a share button; a tap hands the template and the
 * text to share to [setOnShareClickListener]'s listener, which sends it to WhatsApp.
 */
class ShareLockDialog(activity: Activity, private val materialItem: MaterialItem?) :
    Dialog(activity, R.style.com_dialog) {

    fun interface OnShareClickListener {
        /** [shareFile] is a file to share along with the text, or null for text only. */
        fun onShareClick(item: MaterialItem?, text: String, shareFile: File?)
    }

    private var listener: OnShareClickListener? = null

    init {
        setContentView(R.layout.dialog_share_lock)
        window?.attributes = window?.attributes?.also { it.width = WindowManager.LayoutParams.MATCH_PARENT }
        val coverIv = findViewById<ImageView>(R.id.shareLockCoverIv)
        materialItem?.imgUrl()?.let { Glide.with(activity).load(it).into(coverIv) }
        findViewById<TextView>(R.id.shareLockTitleTv).text = materialItem?.biName ?: ""
        findViewById<View>(R.id.shareLockBtn).setOnClickListener {
            val text = context.getString(R.string.share_lock_share_text, materialItem?.biName ?: "")
            listener?.onShareClick(materialItem, text, null)
        }
        findViewById<View>(R.id.shareLockCloseIv).setOnClickListener { dismiss() }
    }

    fun setOnShareClickListener(listener: OnShareClickListener?) {
        this.listener = listener
    }
}
