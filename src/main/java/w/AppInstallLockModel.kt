package w

import java.io.Serializable

/**
 * What the app-install lock dialog shows: the [app] to install with its [icon], a [title] and
 * [desc], the download [url] and the [packageName] that counts as installed.
 */
data class AppInstallLockModel(
    val app: String?,
    val icon: String?,
    val title: String?,
    val desc: String?,
    val url: String?,
    val packageName: String?
) : Serializable
