package com.yy.bi.videoeditor.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.yy.bi.videoeditor.R

/**
 * Asks whether to watch an ad to unlock an input: the watch button answers BUTTON_POSITIVE and the
 * cancel button BUTTON_NEGATIVE to the listener set with setBtnClickListener.
 */
class WatchAdsDialog(context: Context) : AlertDialog(context) {

    init {
        setMessage(context.getString(R.string.watch_ads_dialog_message))
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.watch_ads_dialog_watch), listener)
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener)
    }
}
