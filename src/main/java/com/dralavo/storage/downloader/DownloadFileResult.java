package com.dralavo.storage.downloader;

/**
 * State of one file of a download. {@link #status}: 0 loading, 1 done, 2 failed.
 * The sizes are in percent units (total 100), the unit the download queue reports.
 */
public class DownloadFileResult {

    public final String url;
    public final String path;
    public int status;
    public long currentSize;
    public long totalSize;
    /** Fraction done, 0 to 1. */
    public float progress;
    public Throwable error;

    public DownloadFileResult(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
