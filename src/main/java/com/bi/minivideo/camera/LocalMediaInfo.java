package com.bi.minivideo.camera;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A picture or video of the device's media store as the local picker lists it. Serializable so the
 * picker can keep it in saved state; the uri is kept as its text.
 */
public class LocalMediaInfo implements Serializable {

    /** The file; after an import (Android 10) the app's own copy. */
    public String path;
    /** The file the grid shows as the cell's picture. */
    public String thumb;
    /** The row of the media store. */
    public transient Uri uri;
    /** Length in ms, 0 for a picture. */
    public long time;
    public boolean select;
    /** 1 a picture, 2 a video. */
    public int type = 1;
    public String mimeType;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object text = in.readObject();
        uri = text == null ? null : Uri.parse((String) text);
    }
}
