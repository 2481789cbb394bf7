/*
 * Holds one log entry and keeps spent instances in a singly linked pool. obtain takes the pool's
 * head or builds a new record. recycle resets the fields and pushes the record back while the pool
 * holds fewer than 50. Both lock on the LogRecord class.
 */
package tv.athena.klog.hide.util

import tv.athena.klog.api.IKLogFlush

/**
 * <p> 日志Record
 * <p>
 *
 */

class LogRecord {
    var level = 0
    var type = 0
    var tag = ""
    var message = ""
    var fileName = ""
    var methodName = ""
    var lines = 0
    var maxLength = 0
    var timestamp = 0L
    var duration = 0L
    var flushed = false
    var threadId = 0
    var className = ""
    var threadName = ""
    var extra = ""
    var prefix = ""
    var flush: IKLogFlush? = null
    var format = ""
    var args: Array<out Any> = arrayOf("")
    var enabled = true
    var group = ""

    private val maxPoolSize = 50
    // 链表的下一个节点
    var next: LogRecord? = null

    fun recycle() {
        type = 0
        tag = ""
        message = ""
        fileName = ""
        methodName = ""
        lines = 0
        maxLength = 0
        timestamp = 0L
        duration = 0L
        flushed = false
        threadId = 0
        className = ""
        threadName = ""
        extra = ""
        prefix = ""
        flush = null
        format = ""
        args = arrayOf("")
        enabled = true

        // Once the pool holds 50 records, this one is simply dropped. Callers must not use a
        // record after recycle, because obtain may hand it out again.
        synchronized(LogRecord::class.java) {
            if (poolSize < maxPoolSize) {
                next = poolHead
                poolHead = this
                poolSize++
            }
        }
    }

    companion object LogRecordPool {
        private var poolHead: LogRecord? = null
        private var poolSize = 0

        fun obtain(): LogRecord {
            synchronized(LogRecord::class.java) {
                if (poolHead != null) {
                    val record = poolHead!!
                    poolHead = record.next
                    // Detaching it keeps the returned record from linking to the rest of the pool.
                    record.next = null
                    poolSize--
                    return record
                }
            }
            // When the pool is empty, a new record is created outside the lock.
            return LogRecord()
        }
    }

}
