package com.bi.basesdk.pojo

import androidx.annotation.Keep
import java.io.Serializable

/** Extra settings of a material (template). */
@Keep
class MaterialExtSetting : Serializable {
    /** 1 for a material that is still being tested; the editor then shows its test tools. */
    var testMaterial: Int = 0
}
