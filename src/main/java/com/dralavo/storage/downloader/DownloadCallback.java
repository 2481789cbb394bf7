package com.dralavo.storage.downloader;

import io.reactivex.disposables.Disposable;

/**
 * Events of one download started through {@link Downloader}; {@code tag} is the key the caller
 * gave it. Delivered on the main thread. A Java interface so that Kotlin implementations may
 * declare the parameters nullable or not.
 */
public interface DownloadCallback<T> {

    /** The download has started; disposing {@code disposable} cancels it. */
    default void onSubscribe(Object tag, Disposable disposable) {
    }

    default void onLoading(Object tag, T progress) {
    }

    void onSuccess(Object tag, T result);

    void onFailure(Object tag, T result);
}
