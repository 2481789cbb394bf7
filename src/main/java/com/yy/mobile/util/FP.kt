/*
 * Emptiness checks for text, arrays and collections, where null always counts as empty.
 */
package com.yy.mobile.util

/** Emptiness checks that accept null. */
object FP {

    @JvmStatic
    fun empty(str: CharSequence?): Boolean = str.isNullOrEmpty()

    @JvmStatic
    fun empty(array: Array<*>?): Boolean = array == null || array.isEmpty()

    @JvmStatic
    fun empty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()
}
