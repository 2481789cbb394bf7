package com.bi.basesdk.netmonitor

/**
 * Posted on the message bus when the device's network changes: whether a network is available now
 * and whether it is Wi-Fi, and whether the change was a disconnect or a network that went into an
 * error state (connected but not working).
 */
class NetWorkEvent(
    val isAvailable: Boolean,
    val isWifi: Boolean,
    val isToDisConnect: Boolean,
    val isToError: Boolean
)
