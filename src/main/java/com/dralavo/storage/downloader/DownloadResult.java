package com.dralavo.storage.downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a download of several files: the files finished and failed so far, the overall
 * {@link #progress} (0 to 1), and on failure the {@link #error} of the first file that failed.
 */
public class DownloadResult {

    public final List<DownloadFileResult> completed = new ArrayList<>();
    public final List<DownloadFileResult> failed = new ArrayList<>();
    public float progress;
    public Throwable error;
}
