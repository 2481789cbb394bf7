/*
 * Holds one fetched page of data with its status code, message, source flag and page counts.
 */
package com.ai.material.pro.ui.panel.repo

import java.io.Serializable

data class FetchResult<T>(val code: Int = 0,
                          val message: String? = null,
                          val isFromNet: Boolean = true,
                          var page: Int,
                          var totalPageCount: Int,
                          var data: T? = null
) : Serializable {
    /**
     * Copies every field from target; data is the same reference, not a copy.
     */
    constructor(target: FetchResult<T>) : this(
        target.code, target.message, target.isFromNet, target.page, target.totalPageCount, target.data
    )
}
