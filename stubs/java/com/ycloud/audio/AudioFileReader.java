// Stand-in for the ycloud video SDK's audio file reader (com.ycloud.audio), which decodes a music file
// to 16-bit PCM; no registry serves it. There is no decoder here: a file opens when it exists, and
// read() finds no samples (it answers -1, the end), so what is built on it hears silence.
package com.ycloud.audio;

import java.io.File;

public class AudioFileReader {
    private boolean opened;
    private long position;

    public AudioFileReader(int maxLength) {
    }

    public boolean open(String path, long startMillis, long lengthMillis, boolean loop) {
        opened = path != null && new File(path).isFile();
        return opened;
    }

    public void seek(long millis) {
        position = millis;
    }

    /** Reads up to length bytes of PCM at millis into buffer; the count read, -1 at the end. */
    public int read(byte[] buffer, int length, int millis) {
        return -1;
    }

    public void close() {
        opened = false;
    }
}
