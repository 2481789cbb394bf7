// Stand-in for the ycloud video SDK's compose listener (com.ycloud.api.config, an obfuscated name
// with no readable twin), which no registry serves.
package com.ycloud.api.config;

public interface ComposeListener {
    void onSuccess(int code, String info, boolean flag, String extra);

    void onError(int errorType, String error);
}
