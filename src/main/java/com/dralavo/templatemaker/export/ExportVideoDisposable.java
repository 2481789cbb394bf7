/*
 * Ties one media export run to RxJava and to a caller's ExportCallback: it relays subscribe,
 * progress, success and failure to that callback, and as a MediaListener it records how the
 * processor ended. A one-shot latch is the handshake with the export thread, which waits on it
 * after starting the processor; onEnd, onError and dispose each count it down. Disposing also
 * stops the upstream stream and any pending progress hop, then frees the processor on a background
 * executor.
 */
package com.dralavo.templatemaker.export;

import androidx.annotation.NonNull;

import com.ycloud.api.process.MediaListener;
import com.ycloud.api.process.MediaProcessor;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.log2.LogFacade;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.util.concurrent.CountDownLatch;

public class ExportVideoDisposable extends ExportCallback implements Disposable, MediaListener {

    /**
     * Written by onEnd or onError before the latch counts down, so a thread returning from await
     * on that latch sees the final value.
     */
    private boolean success;
    private Exception error;
    private CountDownLatch latch;

    private ExportCallback callback;

    private Disposable upstream;
    /**
     * Holds the latest main-thread progress hop from onProgress; each new hop overwrites it.
     */
    private Disposable pendingDisposable;

    private MediaProcessor mediaProcessor;

    public ExportVideoDisposable(ExportCallback callback) {
        this.success = false;
        this.latch = new CountDownLatch(1);
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (callback != null) {
            callback.onSubscribe(d);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    @Override
    public void onProgressUpdate(int percent) {
        if (callback != null) {
            callback.onProgressUpdate(percent);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (callback != null) {
            callback.onSuccess(obj);
        }
    }

    @Override
    public void dispose() {
        // Counting down first wakes an export thread blocked in await, so cancelling does not
        // leave it waiting for the processor to finish.
        latch.countDown();
        disposePendingDisposable();
        if (upstream != null) {
            upstream.dispose();
            upstream = null;
        }
        releaseAsync();
    }

    public void releaseAsync() {
        YYTaskExecutor.execute(this::releaseResources);
    }

    private void releaseResources() {
        releaseMediaProcessor();
        this.callback = null;
    }

    /**
     * Synchronized because both the export thread and the executor task from releaseAsync can call
     * it; clearing the field makes the second call a no-op.
     */
    public synchronized void releaseMediaProcessor() {
        if (mediaProcessor != null) {
            mediaProcessor.cancel();
            mediaProcessor.release();
            try {
                mediaProcessor.setMediaListener(null);
            } catch (Throwable throwable) {
                LogFacade.errorWithCause("ExportVideoDisposable", "setMediaListener Error!!!", throwable);
            }
            mediaProcessor = null;
        }
    }

    public final void disposePendingDisposable() {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    public Exception getError() {
        return this.error;
    }

    @Override
    public boolean isDisposed() {
        // Before setUpstream has run this reports disposed, so progress arriving that early is
        // dropped.
        if (upstream != null) {
            return upstream.isDisposed();
        }
        return true;
    }

    public CountDownLatch getLatch() {
        return this.latch;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setUpstream(Disposable upstream) {
        this.upstream = upstream;
    }

    @Override
    public final void onProgress(final float progress) {
        if (isDisposed()) {
            disposePendingDisposable();
            return;
        }
        // Progress from the processor is hopped onto the main thread before it reaches the
        // callback; a progress of 0.5 is reported as 50 percent.
        Observable.just("onProgress").subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                pendingDisposable = d;
            }

            @Override
            public void onNext(@NonNull String s) {
                onProgressUpdate((int) (100 * progress));
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onExtraInfo(int type, String info) {
        // ignore
    }

    @Override
    public void onEnd() {
        success = true;
        latch.countDown();
    }

    @Override
    public final void onError(int errcode, String errmsg) {
        success = false;
        // The code and message are kept so the export thread can throw them after await returns.
        error = new ExportVideoException(errcode, errmsg);
        latch.countDown();
    }

    public void setMediaProcessor(MediaProcessor mediaProcessor) {
        this.mediaProcessor = mediaProcessor;
    }
}
