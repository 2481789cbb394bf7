package com.ai.fly.base.bean

import androidx.annotation.Keep

/**
 * One font a template uses, found by its name: where to download it.
 */
@Keep
class GetFontByNameResult {
    /** -1 when the server knows no font of that name. */
    var code: Int = 0
    var fontName: String? = null
    var fontPath: String? = null
}
