/*
 * Runs a chain of handlers over one input component on a worker thread. start checks the listener
 * for cancellation, stores the component, listener and collector, then calls the subclass's
 * process. The subclass must call finish when done, which passes the same three values to the next
 * handler's start, or reports onSuccess when there is no next handler. The chain flag is copied
 * forward at each hand-off, and stored state is cleared afterwards.
 */
package com.ai.material.videoeditor3.ui.component

import androidx.annotation.WorkerThread
import com.ai.material.videoeditor3.ui.collector.ModificationCollector

/**
 * 用户输入的链式处理器
 */
abstract class ChainedComponentHandler<T : BaseInputComponent<*>> {

    /**
     * Held only between start and finish; finish does nothing while it is null.
     */
    private var component: T? = null
    private var listener: ComponentListener? = null
    private var collector: ModificationCollector? = null
    private var chainFlag: Boolean = false

    private var next: ChainedComponentHandler<out T>? = null

    /**
     * Returns the handler passed in, so calls can be chained as a.setNext(b)?.setNext(c) to build
     * the order of steps.
     */
    fun setNext(next: ChainedComponentHandler<out T>?): ChainedComponentHandler<T>? {
        this.next = next
        @Suppress("UNCHECKED_CAST")
        return next as ChainedComponentHandler<T>?
    }

    fun setChainFlag(flag: Boolean) {
        chainFlag = flag
    }

    /**
     * 执行处理
     */
    @WorkerThread
    fun start(inputComponent: BaseInputComponent<*>, listener: ComponentListener, modificationCollector: ModificationCollector) {
        // Takes any component so a handler held as ChainedComponentHandler<out ...> can be started.
        @Suppress("UNCHECKED_CAST")
        val inputComponent = inputComponent as T
        // A cancelled run stops before process and leaves no component, listener or collector
        // held.
        if (listener.isCanceled()) {
            this.component = null
            this.listener = null
            this.collector = null
            listener.onCancel()
            return
        }
        this.component = inputComponent
        this.listener = listener
        this.collector = modificationCollector
        process(inputComponent, listener, modificationCollector)
    }

    @WorkerThread
    abstract fun process(component: T, listener: ComponentListener, collector: ModificationCollector)

    /**
     * 子类执行完任务后，调用此方法，用于触发继续执行下一个步骤.
     */
    @WorkerThread
    fun finish() {
        // Returns quietly when no state is stored, such as on a second finish or after a cancelled
        // start.
        val currentComponent = this.component ?: return
        val currentListener = this.listener ?: return
        val currentCollector = this.collector ?: return
        if (currentListener.isCanceled()) {
            currentListener.onCancel()
        } else {
            val nextComponent = this.next
            if (nextComponent != null) {
                // The next handler takes this handler's flag before it starts.
                nextComponent.setChainFlag(chainFlag)
                @Suppress("UNCHECKED_CAST")
                (nextComponent as ChainedComponentHandler<T>).start(currentComponent, currentListener, currentCollector)
            } else {
                currentListener.onSuccess(currentComponent, this, currentCollector)
            }
        }
        // Cleared after the hand-off so a repeated finish call does nothing.
        this.component = null
        this.listener = null
        this.collector = null
    }
}
