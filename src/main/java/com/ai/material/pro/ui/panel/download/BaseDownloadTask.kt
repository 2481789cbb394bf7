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

    /**
     * Tasks are equal when their paths are equal, so two tasks writing to the same file count as
     * one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseDownloadTask<*>
        return path == other.path
    }

    /**
     * This hash mixes fields that equals ignores, such as progress and status, so equal tasks can
     * hash differently and a task's hash changes while it runs.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + progress.hashCode()
        result = 31 * result + status
        result = 31 * result + (throwable?.hashCode() ?: 0)
        result = 31 * result + (extData?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

}
