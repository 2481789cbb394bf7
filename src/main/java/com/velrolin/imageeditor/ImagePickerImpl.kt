/*
 * Implements the editor's image picker by wrapping each pick request in a permission callback.
 * pickSingle and pickMulti store their arguments in a callback object and hand it to
 * PermissionRequester, whose onSuccess opens ResourceSelector from the fragment with the given
 * request code. The chosen images come back through the activity result, and getPickedPath reads
 * the first path from it. crop starts the selector's crop flow on an existing file under the
 * caller's request code.
 */
package com.velrolin.imageeditor

import android.content.Intent
import androidx.fragment.app.Fragment
import app.log2.LogFacade
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.davinci.ImagePicker
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter
import com.yy.bimodule.resourceselector.resource.util.FormatUtil
import com.yy.bimodule.resourceselector.resource.ResourceSelector

class ImagePickerImpl : ImagePicker {

    /**
     * Internal so that callbacks in this module, including ActivityPickCallback, log under the
     * same tag.
     */
    internal val tag = "ImagePickerImpl"

    override fun pickSingle(
        fragment: Fragment,
        flags: Int,
        aspectX: Boolean,
        aspectY: Int,
        showCamera: Boolean,
        ratio: Float,
        requestCode: Int
    ) {
        // Nothing is shown until permission is granted; a refusal only reaches onFail, which
        // toasts and logs the message.
        PermissionRequester(fragment.activity).request(
            SinglePickCallback(
                fragment,
                showCamera,
                aspectX,
                aspectY,
                requestCode,
                flags,
                this
            )
        )
    }

    override fun pickMulti(
        fragment: Fragment,
        flags: Int,
        aspectX: Boolean,
        aspectY: Int,
        showCamera: Boolean,
        ratio: Float,
        selectedPath: String?,
        requestCode: Int
    ) {
        // Same flow as pickSingle, but the callback also carries selectedPath, which it passes to
        // setSelectedPath.
        PermissionRequester(fragment.activity).request(
            MultiPickCallback(
                fragment,
                showCamera,
                aspectX,
                aspectY,
                selectedPath,
                requestCode,
                flags,
                this
            )
        )
    }

    override fun crop(fragment: Fragment, originalPath: String, requestCode: Int) {
        val option = ResourceImageCropActivity.CropOption()
        option.outputFormat = FormatUtil.getOutputFormat(1)
        ResourceSelector.fromFragment(fragment).setType(1).setShowPreview(false).setShowCamera(true).setSpanCount(4).setCropPath(originalPath).setRequestCode(requestCode).startCrop()
    }

    override fun getPickedPath(requestCode: Int, resultCode: Int, data: Intent?): String? {
        // Returns null when parsing yields null or an empty list. When several items are picked,
        // only the first path is used.
        return ResourceSelector.parseResult(resultCode, data)?.firstOrNull()?.path
    }

    private class SinglePickCallback(
        private val fragment: Fragment,
        private val showCamera: Boolean,
        private val aspectX: Boolean,
        private val aspectY: Int,
        private val requestCode: Int,
        private val filterFlags: Int,
        private val picker: ImagePickerImpl
    ) : PermissionRequester.Callback {
        override fun onSuccess() {
            // Max count follows aspectX, not the single-pick name: aspectX=true with aspectY=3
            // lets three be chosen, otherwise one.
            val builder = ResourceSelector.fromFragment(fragment)
                .setType(1)
                .setShowCamera(showCamera)
                .setSpanCount(4)
                .setMaxCount(if (aspectX) aspectY else 1)
                .setRequestCode(requestCode)

            // Bit 2 of flags (value 4) adds a gif display filter; flags=5 sets it and flags=3 does
            // not.
            if ((filterFlags and (1 shl 2)) != 0) {
                builder.addDisplayFilter(FileTypeDisplayFilter(2, "gif"))
            }

            builder.start()
        }

        override fun onFail(msg: String?) {
            ToastUtil.show(msg)
            // The numbered prefix tells which callback failed: (1) multi, (2) single, (3) the
            // activity callback.
            LogFacade.debugDefault(picker.tag, "(2) $msg")
        }
    }

    private class MultiPickCallback(
        private val fragment: Fragment,
        private val showCamera: Boolean,
        private val aspectX: Boolean,
        private val aspectY: Int,
        private val selectedPath: String?,
        private val requestCode: Int,
        private val filterFlags: Int,
        private val picker: ImagePickerImpl
    ) : PermissionRequester.Callback {
        override fun onSuccess() {
            val builder = ResourceSelector.fromFragment(fragment)
                .setType(1)
                .setShowCamera(showCamera)
                .setSpanCount(4)
                .setMaxCount(if (aspectX) aspectY else 1)
                .setSelectedPath(selectedPath)
                .setRequestCode(requestCode)

            if ((filterFlags and (1 shl 2)) != 0) {
                builder.addDisplayFilter(FileTypeDisplayFilter(2, "gif"))
            }

            builder.start()
        }

        override fun onFail(msg: String?) {
            ToastUtil.show(msg)
            LogFacade.debugDefault(picker.tag, "(1) $msg")
        }
    }

}
