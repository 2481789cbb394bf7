/*
 * Sets needFaceDetection flags on input beans from a JSON settings object keyed by server AI type.
 * markFaceDetection parses the settings once, then asks needsFaceDetection about each bean's own
 * type and, only if that is false, anyTaskNeedsFace about its AI tasks. Each multiPath entry is
 * judged by its own tasks alone.
 */
package app.utils

import android.text.TextUtils
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import org.json.JSONObject

object FaceDetectionUtils {
    fun needsFaceDetection(jsonObject: JSONObject, serverAiType: String?): Boolean {
        if (TextUtils.isEmpty(serverAiType)) {
            return false
        }
        // A missing key yields null, so unknown or unlisted types count as false instead of
        // failing.
        val task = jsonObject.optJSONObject(serverAiType)
        return task?.optBoolean("need_face") ?: false
    }

    fun anyTaskNeedsFace(jsonObject: JSONObject, tasks: List<InputMultiBean.AITask>?): Boolean {
        if (tasks.isNullOrEmpty()) {
            return false
        }
        for (task in tasks) {
            task.serverInputCfg?.params?.forEach { param ->
                if (needsFaceDetection(jsonObject, param.serverAiType)) {
                    // Non-local return out of forEach: the first matching param ends the whole
                    // search.
                    return true
                }
            }
        }
        return false
    }

    fun markFaceDetection(settingOn: Any?, beans: List<InputBean>?) {
        if (settingOn == null || beans == null) {
            return
        }
        try {
            // A parse failure lands in the catch; beans already processed keep their new flags and
            // later ones stay untouched.
            val jsonObject = JSONObject(settingOn.toString())
            for (bean in beans) {
                bean.needFaceDetection = needsFaceDetection(jsonObject, bean.serverAiType)
                if (!bean.needFaceDetection) {
                    bean.needFaceDetection = anyTaskNeedsFace(jsonObject, bean.aiTasks)
                }
                bean.multiPath?.forEach { p ->
                    p.needFaceDetection = anyTaskNeedsFace(jsonObject, p.aiTasks)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
