/*
 * Shows a language picker as a two-column grid and reports the confirmed choice to listener.
 * setLanguageList preselects the entry whose sLangCode matches the stored language code, ignoring
 * case. Tapping an item moves the highlight and replaces the pending choice. Confirm dismisses the
 * dialog and passes that pending MultiLangBase to listener, but does nothing while none is chosen;
 * close only dismisses.
 */
package com.ai.fly.video.home.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.video.R
import com.ai.fly.video.home.adapter.LanguageSelectAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.PrefUtils
import kotlinx.android.synthetic.main.language_select_dialog.*

public class LanguageSelectDialog(context: Context) : Dialog(context, R.style.com_dialog),BaseQuickAdapter.OnItemClickListener {
    // Pending choice, set by preselection or by item taps and read by confirm.
    private var multiLangBase: MultiLangBase? = null
    private val mAdapter: LanguageSelectAdapter =LanguageSelectAdapter()

    var listener:LanguageSelectListener?=null

    init {
        setContentView(R.layout.language_select_dialog)
        val win =window
        val windowsLayoutParams = window?.attributes
        // Width is 83% of screen width; for example, 1080 px gives 896.
        windowsLayoutParams?.width = (DensityUtil.getScreenWidth() * 0.83).toInt()
        windowsLayoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        win?.attributes = windowsLayoutParams
        // The back button still cancels, but taps outside the dialog do not.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        mLanguageListRv.layoutManager=GridLayoutManager(context,2)
        mLanguageListRv.adapter=mAdapter
        mBtnCloseIv.setOnClickListener {
            onCloseClick(this)
        }
        mBtnConfirmIv.setOnClickListener {
            onConfirmClick(this)
        }
        mAdapter.onItemClickListener=this
    }

    private fun onCloseClick(dialog: LanguageSelectDialog) {
        dialog.dismiss()
    }
    private fun onConfirmClick(dialog: LanguageSelectDialog) {
        if (multiLangBase == null) {
            return
        }
        dialog.dismiss()
        listener?.onLanguageSelected(multiLangBase)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        mAdapter.setSelectedPosition(position)
        // A full refresh is needed so the previously highlighted cell also redraws as unselected.
        mAdapter.notifyDataSetChanged()
        multiLangBase=mAdapter.getItem(position)
        // Enables confirm once a choice exists.
        mBtnConfirmIv.isEnabled=true
    }


    fun setLanguageList(languageList:ArrayList<MultiLangBase>?){
        // Falls back to "hindi" when no code is stored.
        val currLanguageCode=PrefUtils.getString(R.string.pre_key_language_code, "hindi")
        if (!TextUtils.isEmpty(currLanguageCode) && languageList != null) {
                // The first match wins; with no match, the prior selection and pending choice stay
                // unchanged.
                for ((index, value) in languageList.withIndex()){
                   if (currLanguageCode?.lowercase() == value.sLangCode?.lowercase()) {
                       mAdapter.setSelectedPosition(index)
                       multiLangBase=value
                       break
                   }
               }
            }
        // The data is set after selectedPosition, so the first bind already shows the highlight.
        mAdapter.setNewData(languageList)
    }


    public interface LanguageSelectListener{
        fun onLanguageSelected(language:MultiLangBase?)
    }
}
