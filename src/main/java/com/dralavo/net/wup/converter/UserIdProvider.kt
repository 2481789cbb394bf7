package com.dralavo.net.wup.converter

import com.duowan.taf.jce.JceStruct

/** Supplies the user id struct sent with each WUP request; null sends none. */
interface UserIdProvider {
    fun provideUserId(): JceStruct?
}
