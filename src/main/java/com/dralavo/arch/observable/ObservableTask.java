package com.dralavo.arch.observable;

import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Source for {@code Observable.create} whose work only needs the plain {@link Emitter}
 * (onNext, onError, onComplete).
 */
public abstract class ObservableTask<T> implements ObservableOnSubscribe<T> {

    public abstract void subscribe(Emitter<T> emitter);

    @Override
    public final void subscribe(ObservableEmitter<T> emitter) {
        subscribe((Emitter<T>) emitter);
    }
}
