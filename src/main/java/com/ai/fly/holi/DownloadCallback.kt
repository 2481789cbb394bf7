package com.ai.fly.holi

import android.content.Context
import android.os.Environment
import com.ai.fly.R
import com.ai.fly.utils.MediaStoreUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.storage.downloader.DownloadFileResult
import java.io.File

/**
 * The end of a page's "saveFile": the image or video downloaded to [file] is put in the gallery
 * (the media store from Android 10, else a copy in Pictures/Movies that the scanner indexes), and a
 * toast tells whether it was saved.
 */
class DownloadCallback(private val file: File, private val context: Context) :
    com.dralavo.storage.downloader.DownloadCallback<DownloadFileResult> {

    override fun onSuccess(tag: Any?, result: DownloadFileResult?) {
        val saved = try {
            saveToGallery()
        } catch (e: Exception) {
            Logger.info(HoliJsApiModule.TAG, "saveFile to gallery failed: %s", e.toString())
            false
        }
        ToastUtil.showToast(if (saved) R.string.holi_save_success else R.string.holi_save_failed)
    }

    override fun onFailure(tag: Any?, result: DownloadFileResult?) {
        Logger.info(HoliJsApiModule.TAG, "saveFile download failed: %s", tag)
        file.delete()
        ToastUtil.showToast(R.string.holi_save_failed)
    }

    private fun saveToGallery(): Boolean {
        val image = FileUtils.isImage(file.path)
        if (!MediaStoreUtil.isPreQ()) {
            val uri = if (image) MediaStoreUtil.insertImageUri(file.path, file.name, ALBUM)
            else MediaStoreUtil.insertVideoUri(file.path, file.name, ALBUM)
            return uri != null
        }
        val dir = Environment.getExternalStoragePublicDirectory(
            if (image) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES)
        val copy = File(File(dir, ALBUM), file.name)
        file.copyTo(copy, overwrite = true)
        FileUtils.scanMediaFile(context, copy)
        return true
    }

    companion object {
        private const val ALBUM = "holi"
    }
}
