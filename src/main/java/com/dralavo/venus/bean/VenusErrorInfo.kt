package com.dralavo.venus.bean

/**
 * A failed model load: its cause, the url being loaded (empty when none) and a message.
 */
class VenusErrorInfo(val errorCode: VenusErrorCode?, val url: String?, val errorMessage: String?)
