package com.ai.fly.biz.material.edit.localvideoedit

/**
 * A template package that was downloaded but could not be unpacked.
 */
class UnZipException(message: String?, cause: Throwable? = null) : Exception(message, cause)
