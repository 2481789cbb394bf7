// Stand-in for the ycloud video SDK's audio extractor, which no registry serves. Without the native
// engine no audio is decoded: starting writes a WAV file with no samples at the output path and
// reports the end to the listener on the calling thread, or an error when the source video cannot be
// read or the file cannot be written.
package com.ycloud.api.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioExtractor {

    private static final int ERROR_IO = -1;

    private MediaListener listener;

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Extracts the audio of the video at sourcePath into a WAV file at outputPath. */
    public void extractAudio(String sourcePath, String outputPath) {
        MediaListener l = listener;
        if (l == null) {
            return;
        }
        if (sourcePath == null || !new File(sourcePath).canRead()) {
            l.onError(ERROR_IO, "cannot read " + sourcePath);
            return;
        }
        // A 16-bit mono 44.1 kHz PCM header whose data chunk is empty.
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
        File out = new File(outputPath);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(wav.array());
        } catch (IOException e) {
            l.onError(ERROR_IO, "cannot write " + outputPath);
            return;
        }
        l.onProgress(1f);
        l.onEnd();
    }
}
