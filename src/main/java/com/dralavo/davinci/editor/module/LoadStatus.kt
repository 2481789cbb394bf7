/*
 * Holds one load's state, error code, message and total page count for observers.
 */
package com.dralavo.davinci.editor.module

data class LoadStatus(
    val status: Int,
    val code: Int = 0,
    val message: String? = null,
    val totalPage: Int = 0
) {
    companion object {
        const val STATUS_LOADING = 2
        const val STATUS_SUCCEED = 0
        const val STATUS_FAILED = 1
    }
}
