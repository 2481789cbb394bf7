package com.dralavo.davinci.editor.module.bean

/** A server answer: code (negative on failure), its message, and the data. */
class Result<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
