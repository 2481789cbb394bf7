/*
 * Reads a media file's metadata into a MediaInfo: MediaMetadataRetriever supplies duration, title,
 * bitrate, size and capture frame rate, then a MediaExtractor walks the tracks and
 * codecNameFromMime turns each track's MIME type into a short codec name. Both readers are
 * released in finally blocks, so each call opens and closes its own native resources.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import com.bi.minivideo.main.camera.localvideo.bean.MediaInfo
import com.yy.mobile.util.log.MLog
import java.io.IOException

object MediaInfoUtils {

  /**
   * Checks the broad kind first, then the exact type: "video/avc" gives "h264" and "audio/mpeg"
   * gives "mp3", while an unlisted type such as "video/hevc", or one naming neither kind, gives an
   * empty string.
   */
  fun codecNameFromMime(mime: String): String {
    var codec = ""
    when {
      mime.contains("video") -> {
        codec = when (mime) {
          "video/avc" -> "h264"
          "video/mp4v-es" -> "mpeg"
          "video/3gpp" -> "h263"
          else -> ""
        }
      }
      mime.contains("audio") -> {
        codec = when (mime) {
          "audio/mp4a-latm" -> "aac"
          "audio/mpeg" -> "mp3"
          else -> ""
        }
      }
    }
    return codec
  }

  fun getMediaInfo(uri: Uri?, context: Context?): MediaInfo {
    val retriever = MediaMetadataRetriever()
    try {
    retriever.setDataSource(context, uri)
    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    val mediaInfo = MediaInfo()
    // Duration comes back as milliseconds in text, so "15300" becomes 15.3 seconds; a missing
    // duration, width or height, or a bitrate that cannot be parsed, throws out of this method
    // after the retriever is released.
    mediaInfo.duration = time!!.toDouble() / 1000
    MLog.debug(TAG, "videoCodecSupport time:${java.lang.Long.valueOf(time)}") //文件的播放时间 单位:毫秒
    val title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
    MLog.debug(TAG, "videoCodecSupport title:$title") //标题
    if (!TextUtils.isEmpty(title)) {
      mediaInfo.title = title
    }
    val bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    MLog.debug(TAG, "videoCodecSupport bitRate:$bitRate") //bit率
    mediaInfo.bitRate = java.lang.Long.valueOf(bitRate)
    val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    MLog.debug(TAG, "videoCodecSupport width:$width") //视频宽度
    mediaInfo.width = width!!.toInt()
    val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    MLog.debug(TAG, "videoCodecSupport height:$height") //视频高度
    mediaInfo.height = height!!.toInt()
    val frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
    MLog.debug(TAG, "videoCodecSupport frameRate:$frameRate") //帧率，FPS
    // Capture frame rate is only parsed when present; otherwise frameRate keeps MediaInfo's
    // default.
    if (!TextUtils.isEmpty(frameRate)) {
      mediaInfo.frameRate = frameRate!!.toDouble()
    }
    val numTracks = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS)
    MLog.debug(TAG, "videoCodecSupport numTracks:$numTracks") //轨道数
    val mimetype = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
    MLog.debug(TAG, "videoCodecSupport mimetype:$mimetype") //类型，视频为‘video’,音频为‘audio’
    val media = MediaExtractor()
    try {
      media.setDataSource(context!!, uri!!, null)
      val count = media.trackCount
      // Each track overwrites the codec for its kind, so with two audio tracks the last one wins;
      // tracks of neither kind change nothing.
      for (j in 0 until count) {
        val mediaFormat = media.getTrackFormat(j)
        val mine = mediaFormat.getString(MediaFormat.KEY_MIME)!!
        when {
          mine.contains("audio") -> {
            mediaInfo.audioCodec = codecNameFromMime(mine)
          }
          mine.contains("video") -> {
            mediaInfo.videoCodec = codecNameFromMime(mine)
          }
        }
        MLog.debug(TAG, "videoCodecSupport mine:$mine")
      }
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      media.release()
    }
    return mediaInfo
    } finally {
      retriever.release()
    }
  }


  private const val TAG = "MediaInfoUtils"
}
