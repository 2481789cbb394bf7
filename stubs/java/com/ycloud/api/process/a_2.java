// Stand-in for the ycloud video SDK's audio extractor (com.ycloud.api.process, an obfuscated name
// with no readable twin), which no registry serves. Without the native engine no audio is decoded
// and no WAV file is written: starting reports the end to the listener on the calling thread, or an
// error when the source video cannot be read.
package com.ycloud.api.process;

import java.io.File;

public class a_2 {

    private static final int ERROR_IO = -1;

    private MediaListener listener;

    public void b(MediaListener listener) {
        this.listener = listener;
    }

    /** Extracts the audio of the video at sourcePath into a WAV file at outputPath. */
    public void a(String sourcePath, String outputPath) {
        MediaListener l = listener;
        if (l == null) {
            return;
        }
        if (sourcePath == null || !new File(sourcePath).canRead()) {
            l.onError(ERROR_IO, "cannot read " + sourcePath);
            return;
        }
        l.onProgress(1f);
        l.onEnd();
    }
}
