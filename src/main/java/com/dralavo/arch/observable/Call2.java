package com.dralavo.arch.observable;

/**
 * An asynchronous call with a single result, reported to a {@link Callback}.
 */
public interface Call2<T> {

    void execute(Callback<T> callback);

    void cancel();

    interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }
}
