package com.dralavo.templatemaker.export;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * What an export tells its caller, as the observer of the export's stream: it starts
 * (onSubscribe), moves on (onProgressUpdate, in percent), ends with the exported file
 * (onSuccess) or fails (onFailure).
 */
public abstract class ExportCallback<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    public void onProgressUpdate(int percent) {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }
}
