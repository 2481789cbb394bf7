// Stand-in for the ycloud video SDK's media task listener (com.ycloud.api.process), which no
// registry serves. The app's own media tasks report through it.
package com.ycloud.api.process;

public interface MediaListener {
    /** From 0 to 1. */
    void onProgress(float progress);

    void onEnd();

    void onError(int code, String message);

    void onExtraInfo(int code, String info);
}
