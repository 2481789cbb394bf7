package com.dralavo.arch.observable;

import io.reactivex.Observable;

/**
 * Runs a {@link CancellableCall} on subscription and emits its result; disposing cancels it.
 */
public final class CallObservable {

    private CallObservable() {
    }

    public static <T> Observable<T> create(CancellableCall<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            T result;
            try {
                result = call.execute();
            } catch (Exception e) {
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }
}
