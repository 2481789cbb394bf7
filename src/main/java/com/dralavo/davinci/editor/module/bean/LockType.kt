package com.dralavo.davinci.editor.module.bean

/** What an item's `biRequired` asks before an image using it may be exported. */
enum class LockType(val biRequired: Int) {
    /** Free. */
    NONE(0),

    /** Unlocked by watching a rewarded ad. */
    AD_LOCK(1)
}
