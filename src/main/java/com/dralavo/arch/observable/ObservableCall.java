package com.dralavo.arch.observable;

/**
 * An asynchronous call that reports any number of items, then completion or an error, to an
 * {@link Observer2}.
 */
public interface ObservableCall<T> {

    void execute(Observer2<T> callback);

    void cancel();

    interface Observer2<T> {
        void onNext(T item);

        void onError(Throwable error);

        void onComplete();
    }
}
