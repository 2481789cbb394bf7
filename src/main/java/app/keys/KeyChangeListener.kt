/*
 * Declares a single-method callback that receives a key string.
 */
package app.keys

interface KeyChangeListener {

    fun keyChanged(key: String)
}
