/*
 * Routes Handler messages to HiicatReporter by their what code: 1 queues msg.obj, 99 flushes, 50
 * clears, and any other code is ignored.
 */
package com.talmetec.utils

import android.os.Handler
import android.os.Message

/**
 * With no Looper argument, the Handler binds to the creating thread's Looper.
 */
class LogMessageHandler : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // queue a message, up to 50 entries
            1 -> {
                if (HiicatReporter.messageQueue.size < 50) {
                    // msg.obj must be a String, or the cast throws. Once 50 entries are queued,
                    // new messages are dropped.
                    HiicatReporter.messageQueue.add(msg.obj as String)
                }
            }
            // flush
            99 -> HiicatReporter.flushPending()
            // clear the queue
            50 -> {
                HiicatReporter.messageQueue.clear()
            }
        }
    }
}
