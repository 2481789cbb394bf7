package com.dralavo.davinci.editor.module

import com.dralavo.davinci.editor.module.exception.DeException

/** The end of one request of [CallManager]: the server's answer or why there is none. */
interface ResponseCallback<T> {

    fun onResponse(res: T)

    fun onError(e: DeException)
}
