// Stand-in for Ajpush, the push SDK's settings (how the device registers for push, whether push
// statistics are uploaded, the push server's host), which no registry serves. Push delivery is not
// rebuilt (see com.yy.pushsvc.BasePush): it keeps what the app sets and sends nothing.
package com.ai.fly.push

class Ajpush private constructor() {

    var registrationType = 1
        private set
    var uploadType = 1
        private set
    var host: String? = null
        private set

    fun setRegType(regType: Int) {
        registrationType = regType
    }

    fun setPushUpload(uploadType: Int) {
        this.uploadType = uploadType
    }

    fun setCustomHost(host: String) {
        this.host = host
    }

    companion object {
        @JvmStatic
        val instance = Ajpush()
    }
}
