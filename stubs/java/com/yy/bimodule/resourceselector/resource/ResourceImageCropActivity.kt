// Stand-in for the picker module's crop screen (see ResourceSelector): it shows nothing and crops
// nothing; it ends at once with the image it was given (EXTRA_PATH, a path or a content URI) as its result.
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import java.io.File

class ResourceImageCropActivity : Activity() {

    /** What a crop is saved as. */
    class CropOption {
        var outputFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        if (path != null) {
            // A content URI of the gallery, or a file's path.
            setResult(RESULT_OK, Intent().setData(if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path))))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val EXTRA_PATH = "extra_crop_path"
    }
}
