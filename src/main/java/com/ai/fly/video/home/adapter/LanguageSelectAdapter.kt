/*
 * Binds each MultiLangBase to a grid cell showing its sLangEng and sLang, and marks the cell
 * selected when its adapter position equals selectedPosition. Callers change that index and must
 * then refresh the list themselves, because setSelectedPosition does not notify.
 */
package com.ai.fly.video.home.adapter

import android.widget.LinearLayout
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.video.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

public class LanguageSelectAdapter() : BaseQuickAdapter<MultiLangBase, BaseViewHolder>(R.layout.language_select_adapter) {

    /**
     * -1 means no cell is marked.
     */
    @JvmField
    var selectedPosition = -1

    public override fun convert(helper: BaseViewHolder, item: MultiLangBase?) {
        helper.setText(R.id.language_eng_tv, item?.sLangEng)
        helper.setText(R.id.language_tv, item?.sLang)

        helper.getView<LinearLayout>(R.id.item_layout)?.isSelected = selectedPosition == helper.adapterPosition
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }
}
