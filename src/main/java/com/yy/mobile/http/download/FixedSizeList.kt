/*
 * A LinkedList that drops its oldest elements once it reaches maxSize, reporting each drop and
 * then each add to the overridable updateItem hook; add, addLast and updateMaxSize insert or trim,
 * while addAll, addFirst and push throw.
 */
package com.yy.mobile.http.download

import java.util.LinkedList

open class FixedSizeList<T>(var maxSize: Int) : LinkedList<T>() {
    private fun trimToSize() {
        // The loop runs while size >= maxSize, so with maxSize 10 an add that reaches 10 drops the
        // oldest and leaves 9.
        while (size >= maxSize) {
            updateItem(null, removeFirst())
        }
    }

    @Synchronized
    override fun add(element: T): Boolean {
        val addResult = super.add(element)
        if (addResult) {
            trimToSize()
            updateItem(element, null)
        }
        return addResult
    }

    override fun addAll(elements: Collection<T>): Boolean {
        throw IllegalArgumentException("Not Support")
    }

    override fun addFirst(e: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun addLast(e: T) {
        this.add(e)
    }

    override val size: Int
        get() = super.size

    override fun push(e: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    @Synchronized
    fun updateMaxSize(maxSize: Int) {
        this.maxSize = maxSize
        trimToSize()
    }

    open fun updateItem(newElement: T?, oldElement: T?) {

    }

}
