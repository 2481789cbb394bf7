// Stand-in for the ycloud video SDK's audio extractor (com.ycloud.api.process, an obfuscated name
// with no readable twin), which no registry serves. Without the native engine no audio is decoded:
// starting reports an error to the listener.
package com.ycloud.api.process;

public class a_2 {

    private static final int ERROR_NO_ENGINE = -1;

    private MediaListener listener;

    public void b(MediaListener listener) {
        this.listener = listener;
    }

    /** Extracts the audio of the video at sourcePath into a WAV file at outputPath. */
    public void a(String sourcePath, String outputPath) {
        MediaListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no audio engine to extract " + sourcePath);
        }
    }
}
