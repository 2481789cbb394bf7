/*
 * Base adapter whose item list is guarded by a read-write lock: lookups run under the shared read
 * lock, while additions and replacements run under the exclusive write lock. withReadLock and
 * withWriteLock can also wrap several steps in one lock.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

abstract class ConcurrentBaseRecyclerViewAdapter<T : RecyclerView.ViewHolder, S> : RecyclerView.Adapter<T>() {
    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()

    internal val items = mutableListOf<S>()

    /**
     * Clearing and refilling under one write lock keeps readers from seeing the empty list in
     * between.
     */
    fun setList(list: List<S>) {
        withWriteLock {
            items.clear()
            items.addAll(list)
        }
    }

    fun isPositionValid(position: Int): Boolean = withReadLock { position in 0 until items.size }

    /**
     * An invalid position throws IndexOutOfBoundsException instead of returning null, so check
     * isPositionValid first.
     */
    fun getItem(position: Int): S? = withReadLock { items[position] }

    fun addItem(item: S) {
        withWriteLock {
            items.add(item)
        }
    }

    fun getListSize(): Int = withReadLock {
        items.size
    }

    fun <R> withReadLock(t: () -> R): R {
        readLock.withLock { return t() }
    }

    fun <R> withWriteLock(t: () -> R): R {
        writeLock.withLock { return t() }
    }
}
