package profile

import androidx.annotation.Keep

/** The signed-in user's name and icon as kept on the device (JSON in prefs); filePath is the cached icon. */
@Keep
data class CachedProfile(
    val nickname: String?,
    val filePath: String?,
    val iconUrl: String?
)
