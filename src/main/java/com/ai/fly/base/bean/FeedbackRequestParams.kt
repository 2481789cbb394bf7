/*
 * Holds the form fields of a feedback post and turns them into a name-to-value map for the
 * request, sending the numbers as decimal text and the userId field under the key uid.
 */
package com.ai.fly.base.bean

/** The form fields of a feedback post (Index/feedBack of the report server). */
class FeedbackRequestParams {
    @JvmField var appId: Int = 0
    @JvmField var appName: String? = null
    @JvmField var appVer: String? = null
    @JvmField var from: Int = 0
    @JvmField var problemType: Int = 0
    @JvmField var content: String? = null
    @JvmField var materialId: String? = null
    @JvmField var userId: String? = null
    @JvmField var userName: String? = null
    @JvmField var deviceId: String? = null
    @JvmField var phone: String? = null
    @JvmField var osVer: String? = null
    @JvmField var deviceModel: String? = null
    @JvmField var screen: String? = null
    @JvmField var language: String? = null
    @JvmField var image: String? = null
    @JvmField var logUrl: String? = null

    /** The fields by name; a field without a value is left out. */
    fun getParams(): Map<String, String> {
        // Numbers are always present as text, so appId, from and problemType are sent even when 0;
        // only the nullable strings can drop out.
        val all = linkedMapOf(
            "appId" to appId.toString(), "appName" to appName, "appVer" to appVer,
            "from" to from.toString(), "problemType" to problemType.toString(), "content" to content,
            "materialId" to materialId, "uid" to userId, "userName" to userName, "deviceId" to deviceId,
            "phone" to phone, "osVer" to osVer, "deviceModel" to deviceModel, "screen" to screen,
            "language" to language, "image" to image, "logUrl" to logUrl
        )
        val params = LinkedHashMap<String, String>()
        // The linked maps keep the listed order, so with content null the params run from
        // problemType straight to materialId.
        all.forEach { (key, value) -> if (value != null) params[key] = value }
        return params
    }
}
