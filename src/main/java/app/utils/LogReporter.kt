/*
 * Sends failure logs to a feedback system through SettingService and shortens the CommonService
 * guid. reportMakePageFailure does nothing when NetworkChecker reports type -1 or the service is
 * absent, and otherwise sends a one-hour window centered on now.
 */
package app.utils

import android.text.TextUtils
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.SettingService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.core.axis.Axis
import network.NetworkChecker

object LogReporter {

    /**
     * 制作页失败时上报日志（前后各半小时）
     */
    fun reportMakePageFailure(info: String?) {
        // 检测网络状况
        if (NetworkChecker.getNetworkType() == -1) {
            return
        }

        val date = Date()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        // 开始时间
        val startTimeStr: String = format.format(date.time - 1000 * 60 * 30)
        // 结束时间
        val endTimeStr: String = format.format(date.time + 1000 * 60 * 30)

        // 上报日志
        Axis.getService(SettingService::class.java)
                ?.reportLogToFeedbackSys("#制作页失败日志#${info}", startTimeStr, endTimeStr)
    }


    fun getShortGuid(): String {
        var guid: String? = Axis.getService(CommonService::class.java)?.guid
        return if (!TextUtils.isEmpty(guid)) {
            // A guid such as abcdefgh becomes abcdef; shorter non-empty guids are returned whole,
            // and null or empty gives an empty string.
            if (guid!!.length >= 6) {
                guid = guid.substring(0, 6)
            }
            guid
        } else {
            ""
        }
    }
}
