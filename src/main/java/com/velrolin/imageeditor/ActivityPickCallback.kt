/*
 * Opens the image selector from an activity once PermissionRequester reports success; on failure
 * it toasts and logs the message under the picker's tag. Both lateinit fields must be set before
 * either callback runs.
 */
package com.velrolin.imageeditor

import android.app.Activity
import app.log2.LogFacade
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter
import com.yy.bimodule.resourceselector.resource.ResourceSelector

class ActivityPickCallback : PermissionRequester.Callback {

    lateinit var activity: Activity
    var showCamera = false
    var aspectX = false
    var aspectY = 0
    var requestCode = 0
    var filterFlags = 0
    lateinit var picker: ImagePickerImpl

    override fun onSuccess() {
        // Max count is aspectY only when aspectX is true: aspectX=true with aspectY=9 allows 9
        // items, and false allows 1.
        val builder = ResourceSelector.fromActivity(activity)
            .setType(1)
            .setShowCamera(showCamera)
            .setSpanCount(4)
            .setMaxCount(if (aspectX) aspectY else 1)
            .setRequestCode(requestCode)
        if (filterFlags and (1 shl 2) != 0) {
            builder.addDisplayFilter(FileTypeDisplayFilter(2, "gif"))
        }
        builder.start()
    }

    override fun onFail(msg: String?) {
        ToastUtil.show(msg)
        LogFacade.debugDefault(picker.tag, "(3) $msg")
    }
}
