package com.dralavo.arch.observable;

/**
 * A blocking call that returns its result from {@link #execute()}; {@link #cancel()} may be called
 * from another thread to make it stop early.
 */
public interface CancellableCall<T> {

    T execute() throws Exception;

    void cancel();
}
