/*
 * Keeps a repeating alarm that broadcasts the config refresh action, which RefreshConfigReceiver
 * turns into a refresh event. start runs setup once per instance, one second later through a
 * delayed CoroutinesTask. Setup schedules the alarm and registers a listener that reschedules it
 * whenever refresh_interval_time changes.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import app.keys.KeyChangeListener

import app.log2.LogFacade

import tv.athena.config.manager.AppConfig
import tv.athena.util.RuntimeInfo
import tv.athena.util.TimeUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class RefreshConfigTimer {

    val requestCode = 11112222

    /**
     * Guards start so repeated calls do not register duplicate key listeners.
     */
    private var started = false

    @SuppressLint("CheckResult")
    fun initAsync() {
        CoroutinesTask({
            scheduleAlarmFromRuntime()
            registerIntervalListener()
        }).startDelayed(1000)
    }

    fun start() {
        if (!started) {
            started = true
            initAsync()
        }
    }


    fun registerIntervalListener() {
        LogFacade.infoFormat("AppConfig", "register Key %s Changed Event! ", "refresh_interval_time")
        AppConfig.addCallBack("refresh_interval_time", object : KeyChangeListener {
            override fun keyChanged(valuse: String) {
                LogFacade.infoFormat("AppConfig", "Key %s Changed! ", "refresh_interval_time")
                scheduleAlarmFromRuntime()
            }
        })
    }

    fun scheduleAlarm(context: Context) {

        LogFacade.info("AppConfig", "set repeating refresh config Alarm  ")

        val intent = Intent("action.com.duowan.config.refresh").setPackage(context.packageName)
        // The same request code and intent are used each time, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and the cancel below removes the previous alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The config value is in seconds; the default of 6 hours gives 21600 * 1000 = 21,600,000
        // ms.
        val interval = AppConfig.getLong("refresh_interval_time", TimeUtils.Hour.toSeconds(6)) * 1000

        am.cancel(pendingIntent)
        // The first broadcast fires immediately; RTC alarms do not wake the device.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent)

    }

    fun scheduleAlarmFromRuntime() {
        RuntimeInfo.appContext?.also { context ->
            scheduleAlarm(context)
        }
    }
}
