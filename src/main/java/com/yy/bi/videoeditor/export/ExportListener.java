package com.yy.bi.videoeditor.export;

import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Follows one export: started (with the handle to cancel it), its progress 0..100, then the made
 * result and its details, the error, or its cancellation.
 */
public abstract class ExportListener<T> {

    public abstract void onSubscribe(Disposable d);

    public abstract void onProgress(int value);

    public abstract void onSuccess(T result, Map<String, String> optionMap);

    public abstract void onError(Throwable error);

    /** The export was cancelled, with the reason. */
    public abstract void onCancel(String message);
}
