/*
 * Shows the image named by the IMAGE_PATH argument in the zoomable image view and ties the
 * blurring view to it, so every redraw of the image also redraws the blurred overlay. The done
 * button crops the centre of the overlay into a JPEG in the avatar save directory on an IO thread,
 * then reports the outcome as a toast on the main thread. The cancel button either closes the host
 * activity or pops back to the previous image target, depending on how the fragment was opened.
 * The status bar is darkened while this fragment is shown and set to another colour in onDestroy.
 * onCreateView must bind the views before onActivityCreated uses them.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.blurview.AvatarEditBlurringView
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import app.image.ImageCacheStrategy
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import tv.athena.core.axis.Axis

class AvatarEditFragment : Fragment() {
    /**
     * Read from the BITMAP_AFTER_TAKE_PHOTO argument in onActivityCreated, and false when that key
     * is missing; it decides which way cancel leaves.
     */
    private var fromTakePhoto = false
    /**
     * Empty string when the IMAGE_PATH argument is absent or null, and that value is still passed
     * to the image service.
     */
    lateinit var mImagePath: String

    lateinit var mXuanImageView: XuanImageView
    lateinit var mBlurringView: AvatarEditBlurringView

    /**
     * Runs from onCreateView, so the lateinit views exist before onActivityCreated touches them.
     */
    private fun bindViews(view: View) {
        // Only an AvatarChooseAlbumActivity host gets the status bar colour; under any other host
        // this is skipped.
        if (activity != null &&
            activity is AvatarChooseAlbumActivity)
            (activity as AvatarChooseAlbumActivity).setStatusBarColor(Color.parseColor("#1f1f1f"))
        view.findViewById<TextView>(R.id.doneEntry).setOnClickListener {
            if (activity != null &&
                activity is AvatarChooseAlbumActivity) {
                ToastUtils.showToast(getString(R.string.saving))
                // The saving toast appears before the save starts, because the save runs
                // asynchronously.
                saveBitmapAsFile()
            }

        }
        view.findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
            if (activity != null &&
                activity is AvatarChooseAlbumActivity) {
                if (fromTakePhoto) {
                    activity!!.finish()
                } else {
                    (activity as AvatarChooseAlbumActivity).popImageTarget()
                }
                // Shown after either kind of navigation.
                ToastUtils.showToast(getString(R.string.canceled))
            }

        }

        mXuanImageView = view.findViewById(R.id.avatar)
        mBlurringView = view.findViewById(R.id.blurring_view)
    }

    private fun saveBitmapAsFile() {
        // Runs on the IO scheduler given by subscribeOn below, and emits the full path of the
        // written JPEG or an error.
        Observable.create(ObservableOnSubscribe<String> {
            // A null crop ends the stream with an error before any file is opened.
            val avatarBitmap = mBlurringView.getCenterCroppedBitmap() ?: run {
                it.onError(Throwable("Error crop avatar"))
                return@ObservableOnSubscribe
            }
            val avatarSavePath = BasicConfig.getAvatarSavePath() ?: run {
                it.onError(Throwable("Error create file on SD card"))
                return@ObservableOnSubscribe
            }
            var fil: FileOutputStream? = null
            try {
                val newFileName = "avatar_edit_${System.currentTimeMillis()}.jpg"
                // The directory string is joined straight to the name, so it must already end with
                // a path separator.
                val newFileWholePath = avatarSavePath + newFileName
                fil = FileOutputStream(newFileWholePath)
                // JPEG quality is 90 on the 0 to 100 scale.
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fil)
                fil.flush()
                fil.close()
                it.onNext(newFileWholePath)
                it.onComplete()
            } catch (e: Exception) {
                // Closes a stream left open by a failure partway through, and passes on only the
                // exception's message.
                fil?.close()
                it.onError(Throwable(e.message))
            }
        }).flatMap {
            if (activity != null &&
                activity is AvatarChooseAlbumActivity) {
                (activity as AvatarChooseAlbumActivity).startTime
            }
            Observable.create(
                AvatarUpdateErrorSubscriber()
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Skips the toast and activity call once the fragment has been detached.
                if (isDetached) {
                    return@subscribe
                }
                ToastUtils.showToastById(R.string.saving_succeed)
                if (activity != null &&
                    activity is AvatarChooseAlbumActivity)
                    (activity as AvatarChooseAlbumActivity).finishWithResult()
            }) {
                if (isDetached) {
                    return@subscribe
                }
                ToastUtils.showToastById(R.string.saving_failed)
                MLog.error(TAG, it.message)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The blur target and the invalidate callback are set before the image load starts, so the
        // first drawn frame already refreshes the overlay.
        mBlurringView.setBlurredView(mXuanImageView)
        mXuanImageView.setInvalidateCallback {
            mBlurringView.invalidate()
        }
        fromTakePhoto =
            if (arguments != null && requireArguments().containsKey("BITMAP_AFTER_TAKE_PHOTO")) {
                requireArguments().getBoolean("BITMAP_AFTER_TAKE_PHOTO")
            } else false
        mImagePath =
            if (arguments != null && requireArguments().containsKey("IMAGE_PATH")) {
                requireArguments().getString("IMAGE_PATH") ?: ""
            } else ""
        // If no IImageService is registered, the safe call skips the load and the view stays
        // empty; DiskCacheStrategy.NONE keeps Glide from caching the image on disk.
        Axis.getService(IImageService::class.java)
            ?.universalLoadUrl(
                mImagePath,
                mXuanImageView,
                0,
                isLocalFile = false,
                needBlurImage = false,
                imageCacheStrategy = ImageCacheStrategy(
                    true,
                    DiskCacheStrategy.NONE
                ),
                isLocalThumbnail = false,
                -1
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val viewRoot = inflater.inflate(R.layout.fragment_avatar_edit, container , false)
        bindViews(viewRoot)
        return viewRoot
    }

    companion object {
        val TAG = "AvatarEditFragment"
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity != null &&
            activity is AvatarChooseAlbumActivity) {
            (activity as AvatarChooseAlbumActivity).setStatusBarColor(Color.parseColor("#080808"))
        }
    }
}
