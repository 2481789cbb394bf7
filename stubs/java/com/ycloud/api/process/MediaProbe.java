// Stand-in for the ycloud video SDK's media probe (com.ycloud.api.process), which no registry serves.
// The SDK probes with its own FFmpeg; this reads the file with Android's MediaExtractor.
package com.ycloud.api.process;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public final class MediaProbe {
    private MediaProbe() {
    }

    /**
     * The description of the file, or null when it cannot be read or holds no streams. The flag is
     * the SDK's probe option; the same fields are read either way.
     */
    public static MediaInfo getMediaInfo(String path, boolean flag) {
        if (path == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() == 0) {
                return null;
            }
            MediaInfo info = new MediaInfo();
            long durationUs = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/") || info.videoCodec != null) {
                    continue;
                }
                info.videoCodec = codecName(mime);
                info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    info.frameRate = number(format, MediaFormat.KEY_FRAME_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    info.rotation = number(format, MediaFormat.KEY_ROTATION);
                }
            }
            info.duration = durationUs / 1_000_000.0;
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    /** A value some files store as an integer and others as a float. */
    private static double number(MediaFormat format, String key) {
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            return format.getFloat(key);
        }
    }

    /** FFmpeg's name for the codec of a MIME type. */
    private static String codecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "hevc";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
            default:
                return mime.substring("video/".length());
        }
    }
}
