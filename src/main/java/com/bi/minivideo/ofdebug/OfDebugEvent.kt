package com.bi.minivideo.ofdebug

/**
 * What the OrangeFilter debug client reports: its connection [state] (0 idle, 1 connected, 2
 * connecting) or, with state 3, a command received from the debug tool ([cmd]).
 */
class OfDebugEvent(val state: Int) {

    private var command: OfDebugCmd? = null

    val cmd: OfDebugCmd? get() = command

    fun setCmd(cmd: OfDebugCmd) {
        command = cmd
    }
}
