package com.dralavo.net.wup.converter

/** A WUP reply: the function's return [code] and its response struct, null when none was sent. */
class WupResult<T>(val code: Int, val data: T?)
