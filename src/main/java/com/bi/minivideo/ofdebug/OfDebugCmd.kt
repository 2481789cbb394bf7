package com.bi.minivideo.ofdebug

data class OfDebugCmd(val cmdName: String, val cmdType: String) {
    // path of the file written for this command
    var path: String = ""
    // text value carried by a name command
    var content: String = ""
}
