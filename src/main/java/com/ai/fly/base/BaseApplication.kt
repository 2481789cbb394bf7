/*
 * Application base that records every created activity, counts started ones, follows process
 * foreground state, and can note whether the process was in the foreground when it launched.
 * attachBaseContext initializes RuntimeContext before onCreate runs. onCreate then publishes
 * INSTANCE, registers both lifecycle listeners and initializes ARouter and ReportHelper.
 * isMainProcess and initProcessImportance query ActivityManager and run only when a caller invokes
 * them.
 */
package com.ai.fly.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ai.fly.base.report.ReportHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.commonutil.system.RuntimeContext

open class BaseApplication : Application() {

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it holds the
     * number of activities that are started but not yet stopped.
     */
    private var curActivityCount = 0
    /**
     * Holds strong references in creation order; each activity is removed only when its
     * onActivityDestroyed callback fires.
     */
    val activities: ArrayList<Activity> = arrayListOf()
    private var onForeground = false
    /**
     * 进程启动时是否处于前台进程
     */
    private var isForegroundLaunch = false

    override fun onCreate() {
        super.onCreate()
        // Set before the rest of the initialization; reading INSTANCE before this line throws,
        // because it is lateinit.
        INSTANCE = applicationContext as Application

        registerActivityCallbacks(this)
        registerProcessLifecycleObserver()

        ARouter.init(this)
        //初始化上报helper
        ReportHelper.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        RuntimeContext.init(this)
    }

    /**
     * True until ProcessLifecycleOwner first dispatches ON_START, since onForeground starts false.
     */
    val appIsBackGround: Boolean get() = !onForeground
    /**
     * Stays false unless initProcessImportance has run and found a foreground or visible
     * importance.
     */
    val appIsForeGroundLaunch: Boolean get() = isForegroundLaunch

    fun registerActivityCallbacks(context: Application) {
        context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                curActivityCount++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                curActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
    }

    fun registerProcessLifecycleObserver() {
        //通过监听可见Activity个数来作为进出前后台的判断
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                onForeground = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                onForeground = false
            }
        })
    }


    fun isMainProcess(context: Context): Boolean {
        try {
            val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = context.packageName
            val myPid = Process.myPid()
            // Matches this process by pid and by a process name equal to the package name. Any
            // exception during the lookup is printed, and the method then returns false.
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 在Application调用时获取进程在Application启动时刻的importance
     */
    fun initProcessImportance(context: Context) {
        // An exception thrown before the assignment below leaves isForegroundLaunch at its earlier
        // value.
        try {
            val tag = "BaseApplication"
            val am = context.getSystemService(Context.ACTIVITY_SERVICE)
            var importance: Int? = null
            if (am is ActivityManager) {
                val appProcesses = am.runningAppProcesses
                if (appProcesses != null) {
                    // If no running process has this pid, importance stays null and the result is
                    // false. Because && binds tighter than ||, the result is true only for
                    // importance 100 or 200.
                    importance = appProcesses.find { process ->
                        process.pid == Process.myPid()
                    }?.importance
                }
            }
            //获取的Process的importance类型满足下面中其中之一，则可以认为当前进程在app启动时在前台
            // IMPORTANCE_FOREGROUND = 100; Activity是可见的，比如Activity调用了它的onResume方法
            // IMPORTANCE_VISIBLE = 200; 进程可见，但不处于最前台
            isForegroundLaunch = importance != null && importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || importance != null && importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
            Log.i(tag, "isForegroundLaunch = $isForegroundLaunch")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Set in onCreate to the application context cast to Application.
         */
        lateinit var INSTANCE: Application
    }

}
