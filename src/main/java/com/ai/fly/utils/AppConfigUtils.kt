/*
 * Keeps push and ad settings in step with remote AppConfig keys. Each register method applies the
 * key's current value at once, then adds a listener. That listener's keyChanged ignores its
 * argument and re-reads the key through the matching refresh and set pair. Push settings go to the
 * Ajpush singleton; ad_platform is instead copied into PrefUtils for later reads.
 */
package com.ai.fly.utils

import app.keys.KeyChangeListener
import com.ai.fly.push.Ajpush
import com.dralavo.commonutil.util.PrefUtils
import app.log2.LogFacade
import tv.athena.config.manager.AppConfig

/**
 * 注册AppConfig的一些变化，实时生效。
 *
 */
object AppConfigUtils {

    private fun setRegType() {
        // Default 1 applies when the key is absent; a negative value skips the call, so the push
        // client keeps whatever type it had before.
        val regType = AppConfig.getInt("push_reg_type", 1)
        if (regType >= 0) {
            LogFacade.info(TAG, "setRegType:$regType")
            Ajpush.instance.setRegType(regType)
        }
    }

    fun refreshPushRegType() {
        setRegType()
    }

    private fun setPushUpload() {
        val uploadType = AppConfig.getInt("push_upload", 1)
        if (uploadType >= 0) {
            LogFacade.info(TAG, "setPushUpload:$uploadType")
            Ajpush.instance.setPushUpload(uploadType)
        }
    }

    fun refreshPushUpload() {
        setPushUpload()
    }

    fun registerAdPlatformListener() {
        setAdPlatform()
        AppConfig.addCallBack("ad_platform", object : KeyChangeListener {
            override fun keyChanged(valuse: String) {
                refreshAdPlatform()
            }
        })
    }

    fun setAdPlatform() {
        // An empty or blank value leaves the last stored platform in preferences untouched.
        val adPlatform = AppConfig.getString("ad_platform", "")
        if (!adPlatform.isBlank()) {
            LogFacade.info(TAG, "setAdPlatform:$adPlatform")
            PrefUtils.putString("ad_platform", adPlatform)
        }
    }

    fun refreshAdPlatform() {
        setAdPlatform()
    }

    private fun setPushCustomHost() {
        // The non-blank default means a host is applied even when the key is missing; only a blank
        // remote value is skipped.
        val host = AppConfig.getString("push_custom_host", "push.example")
        if (!host.isBlank()) {
            LogFacade.info(TAG, "setPushCustomHost:$host")
            Ajpush.instance.setCustomHost(host)
        }
    }

    fun refreshPushCustomHost() {
        setPushCustomHost()
    }

    fun registerPushCustomHostListener() {
        // Applying first covers a value already loaded before the listener exists; the listener
        // only reacts to later changes.
        setPushCustomHost()
        AppConfig.addCallBack("push_custom_host", object : KeyChangeListener {
            override fun keyChanged(valuse: String) {
                refreshPushCustomHost()
            }
        })
    }

    fun registerPushUploadListener() {
        setPushUpload()
        AppConfig.addCallBack("push_upload", object : KeyChangeListener {
            override fun keyChanged(valuse: String) {
                refreshPushUpload()
            }
        })
    }


    fun registerPushRegTypeListener() {
        setRegType()
        AppConfig.addCallBack("push_reg_type", object : KeyChangeListener {
            override fun keyChanged(valuse: String) {
                refreshPushRegType()
            }
        })
    }

    private const val TAG = "AppConfigUtils"
}
