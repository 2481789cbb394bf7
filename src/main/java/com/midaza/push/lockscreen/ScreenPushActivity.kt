/*
 * Shows a lock-screen push message over the keyguard. start() puts a ScreenPushMsg into the intent
 * extra "ext_push_msg" and launches this activity. onCreate lets the window show over the lock
 * screen, uses the wallpaper as the background, then calls initData. initData reads the message
 * back, reports the show events and places a style-specific fragment in contentFl. The activity
 * finishes when there is no message or no fragment matches its style.
 */
package com.midaza.push.lockscreen

import android.Manifest
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.log2.LogFacade
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.material.ScreenMaterialFragment
import com.midaza.push.lockscreen.pictext.ScreenPicTextFragment
import com.midaza.push.lockscreen.video.ScreenVideoFragment
import statistics.StatisticsManager

class ScreenPushActivity : AppCompatActivity() {

    /**
     * Assigned only in initData and readable from outside through the public getter; stays null
     * when the intent carries no "ext_push_msg" extra.
     */
    var pushMsg: ScreenPushMsg? = null
        private set

    companion object Launcher {
        /**
         * 启动推送界面。
         * @param context 调用者的context
         */
        fun start(context: Context, pushMsg: ScreenPushMsg) {
            val bundle = Bundle()
            // The key must match the one initData reads back.
            bundle.putSerializable("ext_push_msg", pushMsg)
            val intent = Intent(context, ScreenPushActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(bundle)
            context.startActivity(intent)
        }
    }

    fun createFragment(pushMsg: ScreenPushMsg): Fragment? {
        // Matches styleType exactly and case-sensitively, so "Video" or a null style returns null.
        when (pushMsg.styleType) {
            "material" -> {
                return ScreenMaterialFragment.newInstance(pushMsg)
            }
            "picText" -> {
                return ScreenPicTextFragment.newInstance(pushMsg)
            }
            "video" -> {
                return ScreenVideoFragment.newInstance(pushMsg)
            }
            else -> {
            }
        }
        return null
    }

    fun reportPushEvents() {
        // Runs before initData checks the message for null, so a missing message is still
        // reported, with a null channelType and ids of 0.
        reportPushShow(pushMsg)
        notifyPushDisplayed(pushMsg)
    }

    fun initData(savedInstanceState: Bundle?) {
        // Read on every onCreate, so a recreated activity reads the same extra and reports the
        // show events again.
        this.pushMsg = intent?.extras?.getSerializable("ext_push_msg") as ScreenPushMsg?
        reportPushEvents()
        val pushMsg = this.pushMsg
        if (pushMsg != null) {
            val create = createFragment(pushMsg)
            // An unknown styleType yields no fragment, so the activity finishes.
            create?.let { cr ->
                supportFragmentManager.beginTransaction()
                        .replace(R.id.contentFl, cr, cr.javaClass.name)
                        .commitAllowingStateLoss()
            } ?: finish()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_push)
        LogFacade.info("ScreenPushActivity", "whs ScreenPushActivity onCreate")
        // On 8.1 and later, the activity APIs replace the deprecated window flags;
        // requestDismissKeyguard asks the system to lift the keyguard without a callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        // 设置 Activity 背景为 Wallpaper
        try {
            // Any exception thrown while reading the wallpaper drawable falls back to a
            // transparent background, and the storage-permission state is logged and reported.
            val wallpaperDrawable = WallpaperManager.getInstance(this).drawable
            window.setBackgroundDrawable(wallpaperDrawable)
        } catch (ex: Exception) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            LogFacade.info("ScreenPushActivity", "whs writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            StatisticsManager.getInstance().report("ScreenPushBgSetFail", "writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
        initData(savedInstanceState)
    }


    /**
     * False whenever PermissionChecker returns anything but PERMISSION_GRANTED, including a
     * permission-op denial.
     */
    fun isPermissionGranted(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(
                this,
                permission
        ) == PermissionChecker.PERMISSION_GRANTED
    }

}
