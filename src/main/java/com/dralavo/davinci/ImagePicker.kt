package com.dralavo.davinci

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The host's image picker ([DavinciOption.imagePicker]). Each pick starts a screen for a result that
 * comes back to the fragment's onActivityResult under requestCode; [getPickedPath] reads the picked
 * file's path from it.
 */
interface ImagePicker {

    /** One image; flags' bit 2 (4) leaves gifs out. aspectX allows several, at most aspectY. */
    fun pickSingle(fragment: Fragment, flags: Int, aspectX: Boolean, aspectY: Int, showCamera: Boolean,
                   ratio: Float, requestCode: Int)

    /** As [pickSingle], with selectedPath marked as picked already. */
    fun pickMulti(fragment: Fragment, flags: Int, aspectX: Boolean, aspectY: Int, showCamera: Boolean,
                  ratio: Float, selectedPath: String?, requestCode: Int)

    /** Lets the user crop the image at originalPath. */
    fun crop(fragment: Fragment, originalPath: String, requestCode: Int)

    /** The picked (or cropped) file's path of a result, null when nothing was picked. */
    fun getPickedPath(requestCode: Int, resultCode: Int, data: Intent?): String?
}
