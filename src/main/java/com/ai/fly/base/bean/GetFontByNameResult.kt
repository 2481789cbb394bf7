package com.ai.fly.base.bean

import androidx.annotation.Keep

/**
 * One font a template uses, found by its name: where to download it.
 */
@Keep
class GetFontByNameResult {
    var fontName: String? = null
    var fontPath: String? = null
}
