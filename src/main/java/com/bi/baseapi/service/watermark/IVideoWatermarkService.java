package com.bi.baseapi.service.watermark;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Exports a watermarked copy of a video (and a blurred, watermarked one for Instagram) and copies
 * exports to the gallery. Found through Axis. Results reach the listeners on the main thread.
 */
public interface IVideoWatermarkService {

    /**
     * Sets the source video: the original file and, when known, the already marked file (otherwise
     * one beside the original is used), with the duration in milliseconds (0 when unknown).
     */
    void init(@Nullable File originalFile, @Nullable File pBMarkedFile, int duration);

    void addListener(@Nullable WatermarkListener listener);

    void removeListener(@Nullable WatermarkListener listener);

    /** Stops a running export. */
    void cancel();

    void copy2DCIM(@NonNull File videoFile);

    /** The Instagram export's output file, or null before init. */
    @Nullable
    File getInsMarkedVideoFile();

    /** Exports (or reuses) the Instagram file, marked with the given user id. */
    void exportInsMarkedVideo(@NonNull String biugoId);

    interface WatermarkListener {
        void onSuccess(@NonNull File file);

        void onError(@NonNull Throwable tr);

        /** progress: 0 to 100. */
        void onProgress(int progress);
    }

    /** The listener type that callers implement; the service takes any WatermarkListener. */
    interface Listener extends WatermarkListener {
    }
}
