/*
 * Both adapt methods register the call's cancel with the emitter before executing the call, so
 * disposing at any time after subscription reaches cancel. Results pass straight through, on
 * whatever thread the call reports from.
 */
package com.dralavo.arch.observable;

import io.reactivex.Observable;

/**
 * Turns callback-style calls into Observables. The call is executed on subscription and cancelled
 * when the subscriber disposes.
 */
public final class ObservableAdapter {

    /**
     * No instances; only the static adapt methods are used.
     */
    private ObservableAdapter() {
    }

    public static <T> Observable<T> adapt(Call2<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            call.execute(new Call2.Callback<T>() {
                @Override
                public void onSuccess(T result) {
                    // A Call2 result becomes one item followed by completion.
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Throwable error) {
                    // tryOnError drops an error that arrives after disposal instead of sending it
                    // to RxJava's global error handler.
                    emitter.tryOnError(error);
                }
            });
        });
    }

    public static <T> Observable<T> adapt(ObservableCall<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            call.execute(new ObservableCall.Observer2<T>() {
                @Override
                public void onNext(T item) {
                    // Items pass on as they arrive; the ObservableCall decides when the stream
                    // ends.
                    emitter.onNext(item);
                }

                @Override
                public void onError(Throwable error) {
                    emitter.tryOnError(error);
                }

                @Override
                public void onComplete() {
                    emitter.onComplete();
                }
            });
        });
    }
}
