package com.obdelia.luluchatchannel.module.bean

/** The feed server's answer: code 1 is success, a negative code an error told by msg; data the payload. */
class ChResult<T>(val code: Int, val msg: String?, val data: T?)
