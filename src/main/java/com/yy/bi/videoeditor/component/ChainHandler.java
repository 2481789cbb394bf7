/*
 * Runs a cancellable chain of handlers over an input component: run checks the listener for
 * cancellation before calling handle, and handle is expected to end in proceed. proceed hands the
 * component to the next link with the current dispatched flag, or reports onFinish when it is the
 * last link.
 */
package com.yy.bi.videoeditor.component;

import androidx.annotation.NonNull;

public abstract class ChainHandler<T extends BaseInputComponent> {

    public ChainHandler<T> next;

    public boolean dispatched = false;

    public abstract void handle(@NonNull T comp, ComponentListener listener);

    public void proceed(@NonNull T comp, ComponentListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else {
            if (next != null) {
                // The flag is copied forward so the last link's onFinish reports what any earlier
                // link set.
                next.dispatched = dispatched;
                next.run(comp, listener);
            } else {
                listener.onFinish(comp, this, dispatched);
            }
        }
    }

    public ChainHandler<T> setNext(ChainHandler<T> next) {
        this.next = next;
        return next;
    }

    public final void run(@NonNull T comp, ComponentListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else {
            handle(comp, listener);
        }
    }
}
