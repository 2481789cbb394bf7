package com.dralavo.arch.viewmodel;

/**
 * Receives each {@link ApiResponse} of a call started with {@link BaseViewModel#newCall}, on the
 * main thread.
 */
public interface ResultCallback<T> {
    void onResult(ApiResponse<T> result);
}
