package com.dralavo.storage.downloader

/** A failed download request; [code] is an HTTP status or one of the downloader's negative codes. */
class RequestException(val code: Int, message: String?) : Exception(message)
