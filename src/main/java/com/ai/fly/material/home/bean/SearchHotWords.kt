package com.ai.fly.material.home.bean

import androidx.annotation.Keep

/**
 * One word of the search screen (a hot word from the server or a history word). Type 2 is not a
 * word but the handle that expands the history list; words have type 0.
 */
@Keep
class SearchHotWords {
    var id: Long = 0
    var keyword: String? = null
    var type: Int = 0
}
