// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.io.File;

/** A media file the timeline uses. */
public class SkyResource {
    private final String path;

    public SkyResource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Whether the file is there to be read. */
    public boolean isAvailable() {
        return path != null && new File(path).isFile();
    }
}
