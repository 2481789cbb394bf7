// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGAParser, which decodes SVGA
// animation files. Without the decoder every request reports onError, so no animation is shown.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Decodes the assets file [name]; the result arrives on the main thread. */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onError);
        }
    }
}
