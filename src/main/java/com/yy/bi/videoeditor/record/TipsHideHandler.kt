/*
 * Ignores the Long it gets, hides the fragment's effect_record_tips2 view if that view exists, and
 * disposes the fragment's tipDisposable.
 */
package com.yy.bi.videoeditor.record

import android.view.View
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.record.ui.RecordTips

private class TipsHideHandler(private val fragment: EffectRecordFragment) : (Long) -> Unit {
    override fun invoke(it: Long) {
        val tip = fragment.view
            ?.findViewById<RecordTips>(R.id.effect_record_tips2)
        tip?.visibility = View.INVISIBLE
        fragment.tipDisposable?.dispose()
    }
}
