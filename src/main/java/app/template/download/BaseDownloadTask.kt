package app.template.download

/**
 * Desc:                单个下载任务实体的基类
 */
abstract class BaseDownloadTask<T>(val data: T) {
    abstract val taskId: Long
    abstract val url: String
    var progress: Float = 0F //进度
    var path: String = ""   //存放的地址

    var priority: Int = 0

    /**
     * Two tasks are equal only when they share the same class and the same path, so tasks with an
     * empty path all compare equal; hashCode is overridden to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BaseDownloadTask<*>
        return path == other.path
    }

    override fun hashCode(): Int {
        return 31 * javaClass.hashCode() + path.hashCode()
    }

    companion object {
    }

}
