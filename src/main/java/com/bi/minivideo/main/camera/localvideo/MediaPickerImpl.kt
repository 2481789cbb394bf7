/*
 * Each start call turns its arguments into one of four launches: the album picker, the picker
 * module, the music store or the crop screen. The matching parse call reads that screen's result
 * Intent. Counts go either to VideoLocalActivity, which clamps the minimum into 1..max, or to
 * ResourceSelector. Lengths go to the crop screen, and to the store in seconds. The class keeps no
 * state of its own, so a start and its parse may run on different instances; the caller ties them
 * together through the request code it keeps.
 */
package com.bi.minivideo.main.camera.localvideo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipConfig
import com.bi.musicstorewrapper.IMusicStoreService
import com.dralavo.mediaprocessing.ThirdpartyAndAlbumActivity
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.ycloud.api.process.MediaProbe
import java.io.File
import tv.athena.core.axis.Axis

/**
 * The editor's media picker (IMediaPicker, found through Axis). Pictures come from the album picker
 * (VideoLocalActivity, with the online gallery's tab), or from ThirdpartyAndAlbumActivity when
 * another app's profile photo may be taken; videos and pictures-or-videos from the picker module
 * (ResourceSelector); music from the music store (IMusicStoreService). Every other result is read
 * back as the picked files (ResourceSelector.parseResult). The crop options are not applied here: the editor's
 * components crop what comes back. A video is cut and cropped by VideoCropActivity.
 */
class MediaPickerImpl : IMediaPicker {

    /**
     * When allowThirdPartyAvatar is set, ThirdpartyAndAlbumActivity handles the whole pick under
     * requestCode. Otherwise the album picker opens with the online tab.
     */
    override fun startImagePickerForResult(fragment: Fragment, mediaType: Int, requestCode: Int, multiSelect: Boolean,
                                           photoTipsUrl: String?, allowThirdPartyAvatar: Boolean,
                                           faceDetectionFlags: List<Boolean>?) {
        if (allowThirdPartyAvatar) {
            ThirdpartyAndAlbumActivity.start(fragment, requestCode)
        } else {
            // With a single pick, max is 1, so VideoLocalActivity returns as soon as one picture
            // is picked. With multiSelect, the range is 1 up to MultiClipConfig.LIMIT_COUNT.
            val max = if (multiSelect) MultiClipConfig.LIMIT_COUNT else 1
            VideoLocalActivity.start(fragment, requestCode, multiSelect, 1, max, null, true)
        }
    }

    /** The editor waits for serialNo (see InputImageComponent); requestCode carries its media type. */
    override fun startImagePickerForResult(fragment: Fragment, requestCode: Int, option: MediaCropOption?,
                                           photoTipsUrl: String?, serialNo: Int, faceDetectionFlags: List<Boolean>?) {
        // Minimum and maximum are both 1, so the picker finishes right after the first picture and
        // returns it under serialNo.
        VideoLocalActivity.start(fragment, serialNo, false, 1, 1, null, true)
    }

    override fun startImagePickerForResult(fragment: Fragment, mediaType: Int, requestCode: Int, multiSelect: Boolean,
                                           exactCount: Boolean, minCount: Int, maxCount: Int, selected: ArrayList<String>?,
                                           cropOptions: ArrayList<MediaCropOption>?, faceDetectionFlags: List<Boolean>?) {
        // exactCount makes the minimum equal to maxCount; for example, maxCount 4 asks for exactly
        // 4 picks. Otherwise the range is minCount to maxCount, and VideoLocalActivity coerces the
        // minimum into 1..max. For example, minCount 0 with maxCount 5 becomes 1..5.
        VideoLocalActivity.start(fragment, requestCode, multiSelect, if (exactCount) maxCount else minCount, maxCount, selected, true)
    }

    override fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, cropLimit: Int, fileTypes: Array<String>?,
                                           mediaType: Int, requestCode: Int, multiSelect: Boolean, exactCount: Boolean,
                                           minCount: Int, maxCount: Int, selected: ArrayList<String>?,
                                           cropOptions: ArrayList<MediaCropOption>?) {
        pickMedia(fragment, mediaType, requestCode, multiSelect, minCount, maxCount)
    }

    override fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, fileTypes: Array<String>?, mediaType: Int,
                                           requestCode: Int, multiSelect: Boolean) {
        // A single select asks for exactly one item; a multi select asks for 1 to
        // MultiClipConfig.LIMIT_COUNT.
        pickMedia(fragment, mediaType, requestCode, multiSelect, 1, if (multiSelect) MultiClipConfig.LIMIT_COUNT else 1)
    }

    override fun startVideoPickerForResult(fragment: Fragment, maxLength: Int, fileTypes: Array<String>?, requestCode: Int) {
        // Opens the picker module for exactly one video.
        pickMedia(fragment, ResourceSelector.TYPE_VIDEO, requestCode, false, 1, 1)
    }

    /** maxLength is in ms; the store takes seconds and cuts the picked music to them. */
    override fun startMusicPickerForResult(fragment: Fragment, maxLength: Int, fileTypes: Array<String>?, requestCode: Int) {
        // Integer division drops the remainder; for example, 15500 ms becomes 15 s. When no
        // IMusicStoreService is registered, nothing opens and no result comes back.
        Axis.getService(IMusicStoreService::class.java)?.start(fragment, maxLength / 1000, null, requestCode)
    }

    override fun justSingleMediaPickerForResult(activity: Activity, requestCode: Int, fileTypes: Array<String>?, minLength: Int) {
        // OR-ing the two type flags lets pictures and videos be picked together. The picker is
        // started from the activity, under requestCode.
        ResourceSelector.with(activity).setType(ResourceSelector.TYPE_IMAGE or ResourceSelector.TYPE_VIDEO)
            .setRequestCode(requestCode).start()
    }

    /** mediaType: 1 pictures, 2 videos, 3 both (any other value counts as both). */
    private fun pickMedia(fragment: Fragment, mediaType: Int, requestCode: Int, multiSelect: Boolean, minCount: Int, maxCount: Int) {
        // For example, mediaType 0 matches neither flag, so the picker opens for both pictures and
        // videos.
        val type = if (mediaType == ResourceSelector.TYPE_IMAGE || mediaType == ResourceSelector.TYPE_VIDEO) {
            mediaType
        } else {
            ResourceSelector.TYPE_IMAGE or ResourceSelector.TYPE_VIDEO
        }
        ResourceSelector.fromFragment(fragment).setType(type).setMultiSelect(multiSelect)
            .setMinCount(minCount).setMaxCount(maxCount).setRequestCode(requestCode).start()
    }

    /**
     * Builds the same intent as cropper but starts it from the activity, so the activity receives
     * the result.
     */
    override fun startVideoCropperForResult(activity: Activity, srcPath: String?, outputPath: String?, minLength: Long,
                                            maxLength: Long, width: Int, height: Int, startMs: Int, aspectRatioType: Int,
                                            requestCode: Int) =
        activity.startActivityForResult(VideoCropActivity.intent(activity, srcPath, outputPath, maxLength, width, height, startMs), requestCode)

    override fun startVideoCropperForResult(fragment: Fragment, srcPath: String?, outputPath: String?, minLength: Long,
                                            maxLength: Long, width: Int, height: Int, startMs: Int, aspectRatioType: Int,
                                            requestCode: Int) = cropper(fragment, srcPath, outputPath, maxLength, width, height, startMs, requestCode)

    /**
     * The Int length is widened to Long. From there it goes the same way as the other fragment
     * overloads.
     */
    override fun startVideoCropperForResult(fragment: Fragment, srcPath: String?, outputPath: String?, maxLength: Int,
                                            width: Int, height: Int, startMs: Int, aspectRatioType: Int, allowImage: Boolean,
                                            requestCode: Int) = cropper(fragment, srcPath, outputPath, maxLength.toLong(), width, height, startMs, requestCode)

    override fun startVideoCropperForResult(fragment: Fragment, srcPath: String?, outputPath: String?, maxLength: Long,
                                            width: Int, height: Int, startMs: Int, aspectRatioType: Int, allowImage: Boolean,
                                            requestCode: Int) = cropper(fragment, srcPath, outputPath, maxLength, width, height, startMs, requestCode)

    /** Opens VideoCropActivity for the fragment; the shape (aspectRatioType) is taken from width x height. */
    private fun cropper(fragment: Fragment, srcPath: String?, outputPath: String?, maxLength: Long, width: Int, height: Int,
                        startMs: Int, requestCode: Int) =
        fragment.startActivityForResult(
            VideoCropActivity.intent(fragment.requireContext(), srcPath, outputPath, maxLength, width, height, startMs), requestCode)

    /**
     * Returns the first parsed pick. It is null when parsing gives null or an empty list.
     */
    override fun parseImageResult(requestCode: Int, resultCode: Int, data: Intent?): UriResource? =
        parseImageResults(requestCode, resultCode, data)?.firstOrNull()

    /**
     * Picks without a path are dropped by mapNotNull, so the list can be shorter than what was
     * picked.
     */
    override fun parseImageResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>? =
        ResourceSelector.parseResult(resultCode, data)?.mapNotNull { toUriResource(it, data) }

    override fun parseVideoResult(requestCode: Int, resultCode: Int, data: Intent?): UriResource? =
        parseVideoResults(requestCode, resultCode, data)?.firstOrNull()

    /**
     * Videos and pictures come back in the same form, so video results reuse the picture parsing.
     * Each item's own type decides whether it gets a duration.
     */
    override fun parseVideoResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>? =
        parseImageResults(requestCode, resultCode, data)

    /**
     * Returns only the first pick's raw path, with no type or duration. It is null when there is
     * nothing to read.
     */
    override fun parseMediaResult(requestCode: Int, resultCode: Int, data: Intent?): String? =
        ResourceSelector.parseResult(resultCode, data)?.firstOrNull()?.path

    override fun parseMusicResult(requestCode: Int, resultCode: Int, data: Intent?): MusicBean? {
        // A result that is not OK returns null before the store service is even asked.
        if (resultCode != Activity.RESULT_OK) return null
        // A missing service or an unparsed result also gives null.
        val result = Axis.getService(IMusicStoreService::class.java)?.parseResult(requestCode, data) ?: return null
        return MusicBean().apply {
            name = result.musicItem.name
            path = result.musicItem.musicPath
            clipPath = result.musicItem.musicClipPath
            // The clip start comes from the result itself, not from the music item.
            clipStartTime = result.startTimeMs
            imgUrl = result.musicItem.imgUrl
            lyricUrl = result.musicItem.lyricUrl
        }
    }

    /**
     * Any result other than OK, a missing extra, or an extra of another type gives null.
     */
    override fun parseVideoCropResult(requestCode: Int, resultCode: Int, data: Intent?): VideoCropResult? =
        if (resultCode == Activity.RESULT_OK) data?.getSerializableExtra(VideoCropActivity.EXTRA_RESULT) as? VideoCropResult else null

    /** The picked file as the editor takes it; a video with its length (ms). */
    private fun toUriResource(resource: LocalResource, data: Intent?): UriResource? {
        // An item without a path gives null, and parseImageResults then leaves it out.
        val path = resource.path ?: return null
        val video = resource.type == ResourceSelector.TYPE_VIDEO
        // MediaProbe reports seconds as a Double, so multiplying by 1000 and truncating gives ms;
        // for example, 12.3456 s becomes 12345 ms. A file it cannot read counts as 0.
        val duration = if (video) ((MediaProbe.getMediaInfo(path, false)?.duration ?: 0.0) * 1000).toLong() else 0L
        // The type codes are 2 for a video and 1 for a picture, the same as LocalMediaInfo.type.
        return UriResource(Uri.fromFile(File(path)), duration, if (video) 2 else 1).apply {
            // The flag is read from the whole result Intent, so every pick in one result gets the
            // same value. A missing extra gives false.
            thirdPartyAvatar = data?.getBooleanExtra(EXTRA_THIRD_AVATAR, false) == true
        }
    }

    companion object {
        private const val TAG = "MediaPickerImpl"
        /** Set by ThirdpartyAndAlbumActivity on another app's profile photo. */
        const val EXTRA_THIRD_AVATAR = "use_third_avatar"
    }
}
