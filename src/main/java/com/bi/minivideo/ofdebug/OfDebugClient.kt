/*
 * Holds one TCP debug connection as process-wide state. startConnect creates the command parser
 * and a handler thread, and connect runs on that thread to open the socket. On success a separate
 * reader thread runs StreamReader until the stream ends. The reader splits incoming text on ';',
 * passes each complete command to the parser and reports results through the single registered
 * callback. Each state change is reported through that same callback, so setCmdCallback must be
 * called before startConnect for a listener to see every event.
 */
package com.bi.minivideo.ofdebug

import android.os.Handler
import android.os.HandlerThread
import com.yy.mobile.util.log.MLog
import storage.AppDirProvider
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset

object OfDebugClient {
    
    private val tag = "OfDebugClient"
    
    var socket: Socket? = null
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var handlerThread: HandlerThread? = null
    var readThread: Thread? = null
    var handler: Handler? = null
    var cmdParser: OfDebugCmdParser? = null
    /**
     * Internal state: 0 idle, 1 connecting, 2 connected; only setState changes it.
     */
    private var state = 0
    
    private var cmdCallback: ((cmd: OfDebugEvent) -> Unit)? = null
    
    fun setCmdCallback(callback: ((cmd: OfDebugEvent) -> Unit)?) {
        cmdCallback = callback
    }
    
    /**
     * Repeated values are ignored, so listeners get one event per real transition, carrying the
     * value mapped by toProtocolState.
     */
    fun setState(state: Int) {
        if (this.state != state) {
            this.state = state
            cmdCallback?.invoke(OfDebugEvent(state.toProtocolState()))
        }
    }

    /**
     * Swaps 1 and 2 for the reported value, so connecting is sent as 2 and connected as 1; 0 and
     * unknown values become 0.
     */
    fun Int.toProtocolState(): Int {
        return when (this) {
            0 -> 0
            1 -> 2
            2 -> 1
            else -> 0
        }
    }
    
    fun startConnect(ip: String) {
        // Only an idle client may start; while connecting or connected the call is logged and
        // ignored.
        if (state != 0) {
            MLog.warn(tag, "already connecting")
            return
        }
        
        val effectDir = AppDirProvider.getAppDir() + "/debug"
        cmdParser =
            OfDebugCmdParser(
                effectDir
            )
        MLog.info(tag, "start connect")
        handlerThread = HandlerThread("OfDebugClient", 10)
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)
        // The blocking connect runs on the handler thread, not on the caller's thread.
        handler!!.post {
            connect(ip)
        }
    }
    
    fun getCurrentState(): Int {
        return state
    }
    
    private fun connect(ip: String) {
        setState(1)
        socket = Socket()
        try {
            // Uses a fixed port and a 5000 ms connect timeout; failures are only logged, and the
            // isConnected check below decides the outcome.
            socket!!.connect(InetSocketAddress(InetAddress.getByName(ip), 61888), 5000)
        } catch (e: SocketTimeoutException) {
            MLog.error(tag, "connect timeout", e)
        } catch (e: IOException) {
            MLog.error(tag, "connect failed", e)
        }
        if (socket!!.isConnected) {
            try {
                outputStream = socket!!.getOutputStream()
                inputStream = socket!!.getInputStream()
                MLog.info(tag, "connected")
                setState(2)
                readThread = Thread(StreamReader())
                readThread!!.start()
            } catch (e: IOException) {
                MLog.error(tag, "error when get streams", e)
                setState(0)
                try {
                    socket!!.close()
                } catch (e1: IOException) {
                    MLog.error(tag, "error when close socket", e1)
                }
            }
        } else {
            MLog.warn(tag, "connect failed")
            setState(0)
            try {
                socket!!.close()
            } catch (e: IOException) {
                MLog.error(tag, "error when close socket", e)
            }
        }
        
    }
    
    class StreamReader : Runnable {
        override fun run() {
            if (getCurrentState() != 2 && socket!!.isConnected) {
                MLog.warn(tag, "not connected")
                return
            }
            try {
                var readLength: Int
                val buffer = ByteArray(1024 * 64)
                var sb = StringBuilder()
                // Each chunk is split on ';', and sb carries the text after the last ';' so that a
                // command cut across reads is joined. With sb empty and chunk "a@1;b@2;c", "a@1"
                // and "b@2" are parsed and "c" stays in sb; a next chunk "@3;" then yields "c@3".
                while (inputStream!!.read(buffer).also { readLength = it } != -1) {
                    var log = String(buffer, 0, readLength, Charset.forName("UTF-8"))
                    val commands = log.split(";")
                    if (commands.size > 1) {
                        commands.forEachIndexed { index, command ->
                            // the last segment is kept as an unfinished command
                            log = command
                            if (index != commands.size - 1) {
                                val cmd = sb.append(command).toString()
                                MLog.info(tag, "receive [cmd:%s]", cmd)
                                val result = cmdParser!!.parseCommand(cmd)
                                if (result != null) {
                                    val event = OfDebugEvent(3)
                                    event.setCmd(result)
                                    cmdCallback?.invoke(event)
                                }
                            }
                            sb = java.lang.StringBuilder()
                        }
                    }
                    // A chunk with no ';' is appended whole; otherwise log holds only the last
                    // segment here.
                    sb.append(log)
                }
                MLog.info(tag, "read end")
            } catch (e: IOException) {
                MLog.error(tag, "error when read stream", e)
            }
            // Reached on end of stream or on a read error: the socket is closed and state returns
            // to 0, so startConnect can run again.
            try {
                socket?.close()
            } catch (e: IOException) {
                MLog.error(tag, "error when close socket", e)
            }
            setState(0)
        }
    }
    
}
