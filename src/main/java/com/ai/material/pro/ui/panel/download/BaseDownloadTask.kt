/*
 * Holds the shared state of a download, meaning progress, status, error and local path, while each
 * subclass supplies the id, url and type. Equality uses only the class and the path.
 */
package com.ai.material.pro.ui.panel.download

abstract class BaseDownloadTask<T>(val extData: T) {
    abstract val id: Long
    var progress = 0f

    companion object {
        const val TYPE_OTHER = "default"
        const val TYPE_FONT = "font"
        const val TYPE_BG = "bg"
        const val TYPE_EFFECT = "effect"
    }

    open var type = TYPE_OTHER

    abstract val url: String

    var status = -1

    var throwable: Throwable? = null

    var path = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseDownloadTask<*>
        // Two tasks of the same class with the same path are equal even when their ids or urls
        // differ.
        return path == other.path
    }

    /**
     * Hashes what equals compares, the class and the path, so equal tasks hash alike.
     */
    override fun hashCode(): Int {
        return 31 * javaClass.hashCode() + path.hashCode()
    }

}
