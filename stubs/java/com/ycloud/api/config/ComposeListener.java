// Stand-in for the ycloud video SDK's compose listener, which no registry serves.
package com.ycloud.api.config;

public interface ComposeListener {
    void onSuccess(int code, String info, boolean flag, String extra);

    void onError(int errorType, String error);
}
