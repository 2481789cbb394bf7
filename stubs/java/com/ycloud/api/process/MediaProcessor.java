// Stand-in for the ycloud video SDK's media processor (com.ycloud.api.process), which re-encodes a
// video with the filters of a session, the music and the speed of its VideoEditConfig; no registry
// serves it. There is no encoder here: process() writes the source video to the output as it is (the
// filters, music and speed are kept, not applied), telling the listener its progress by the bytes
// written, then its end; a source it cannot read or an output it cannot write ends in an error, and
// so does a cancel. It runs on the caller's thread, as the SDK's process() does.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.api.videorecord.MediaExtraInfoCallback;
import com.ycloud.mediaprocess.VideoEditConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaProcessor {

    /** The code an export ends with when the source cannot be read or the output written. */
    public static final int ERROR_IO = -1;
    /** The code an export ends with when it was cancelled. */
    public static final int ERROR_CANCELLED = -2;

    /** The filters an export applies: the session's config (a JSON of the SDK). */
    public static class FilterProcessor {
        private String filterConfig;

        public void applyFilterConfig(String config) {
            filterConfig = config;
        }

        public String getFilterConfig() {
            return filterConfig;
        }
    }

    private final String sourcePath;
    private final String outputPath;
    private final VideoEditConfig editConfig;
    private final FilterProcessor filterProcessor = new FilterProcessor();
    private volatile MediaListener listener;
    private volatile boolean cancelled;
    private int outputFormat;
    private float duration;
    private String filterConfig;
    private MediaExtraInfoCallback extraInfoCallback;

    public MediaProcessor(Context context, String sourcePath, String outputPath, VideoEditConfig editConfig,
                          boolean hardwareEncode, boolean keepAudio, Object extra) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.editConfig = editConfig;
    }

    public void setOutputFormat(int format) {
        outputFormat = format;
    }

    /** The length of the output, in seconds. */
    public void setDuration(float seconds) {
        duration = seconds;
    }

    public void setExtraInfoCallback(MediaExtraInfoCallback callback) {
        extraInfoCallback = callback;
    }

    public void setFilterConfig(String config) {
        filterConfig = config;
    }

    public FilterProcessor getFilterProcessor() {
        return filterProcessor;
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    public void process() {
        File source = new File(sourcePath);
        long total = Math.max(1L, source.length());
        long written = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(outputPath)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, n);
                written += n;
                MediaListener l = listener;
                if (l != null) {
                    l.onProgress((float) written / total);
                }
            }
        } catch (IOException e) {
            new File(outputPath).delete();
            MediaListener l = listener;
            if (l != null) {
                l.onError(ERROR_IO, e.getMessage());
            }
            return;
        }
        MediaListener l = listener;
        if (cancelled) {
            new File(outputPath).delete();
            if (l != null) {
                l.onError(ERROR_CANCELLED, "cancelled");
            }
        } else if (l != null) {
            l.onEnd();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        extraInfoCallback = null;
    }
}
