package com.ai.fly.base.repository

import com.dralavo.net.wup.converter.UserIdProvider
import com.duowan.taf.jce.JceStruct

/** A [UserIdProvider] that names the user id struct it gives. */
abstract class BaseUserIdProvider<T : JceStruct> : UserIdProvider {
    abstract override fun provideUserId(): T?
}
