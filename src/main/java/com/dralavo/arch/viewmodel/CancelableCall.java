package com.dralavo.arch.viewmodel;

import io.reactivex.disposables.Disposable;

/**
 * Handle of a call started with {@link BaseViewModel#newCall}; cancel() stops it, so no further
 * result reaches the callback.
 */
public class CancelableCall {

    private final Disposable disposable;

    public CancelableCall(Disposable disposable) {
        this.disposable = disposable;
    }

    public boolean isCanceled() {
        return disposable.isDisposed();
    }

    public void cancel() {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
