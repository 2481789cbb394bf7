/*
 * Relays OfDebugClient events to observers via postValue, so socket-thread events reach the main
 * thread; registration happens when this object first initialises.
 */
package com.bi.minivideo.ofdebug

import androidx.lifecycle.MutableLiveData
import com.yy.mobile.util.log.MLog

object OfDebugCmdLiveData : MutableLiveData<OfDebugEvent>() {
    
    private val tag = "OfDebugCmdLiveData"
    
    private val cmdReceive:(cmd:OfDebugEvent)->Unit = {
        MLog.info(tag, "receive OfDebugEvent")
        postValue(it)
    }
    
    override fun onActive() {
    
    }
    
    override fun onInactive() {
    
    }
    
    init {
        OfDebugClient.setCmdCallback(cmdReceive)
    }
    
}
