/*
 * Reports install-referrer details once per install, and the app signature digest on every
 * startReporting call. The referrer service is contacted only while a preference flag is unset.
 * Its asynchronous setup callback reads the details, reports them as a statistics event and only
 * then sets the flag, so a failed attempt is retried on a later call. Each setup outcome and a
 * failed start all end the connection through endConnectionSafely. The signature digest is
 * reported separately on a background coroutine.
 */
package com.ai.fly.utils

import android.content.Context

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.dralavo.commonutil.util.PrefUtils
import com.yy.mobile.util.AppHelperUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.log2.LogFacade
import statistics.StatisticsManager

class InstallReferenceHelper(private val context: Context) {

    /**
     * Built lazily, so a run where the flag is already set never creates the client.
     */
    private val referenceClient: InstallReferrerClient by lazy {
        InstallReferrerClient.newBuilder(context).build()
    }

    fun startReporting() {
        if (!PrefUtils.getBoolean(KEY_IS_ALREADY_HANDLE_REFERRER, false)) {
            initConnection()
        }
        // Runs on every call, whatever the referrer flag holds.
        reportSignMd5()
    }

    private fun reportSignMd5() {
        // A new scope not tied to any lifecycle; the report runs without being awaited or
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            val signMd5Str = AppHelperUtils.getSignMd5Str(context)
            StatisticsManager.getInstance().reportValue("key_s_m", signMd5Str)
        }
    }

    private fun initConnection() {
        LogFacade.info(TAG, "initConnection")
        try {
            // startConnection returns at once; the outcome arrives later through this listener.
            referenceClient.startConnection(object : InstallReferrerStateListener {

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        // A null result or an exception is logged and nothing is reported, so the
                        // flag stays unset.
                        InstallReferrerClient.InstallReferrerResponse.OK -> try {
                            val referrerDetails = referenceClient.installReferrer
                            if (referrerDetails != null) {
                                handleInstallDetails(referrerDetails)
                            } else {
                                LogFacade.fatal(
                                    TAG,
                                    "initConnection onInstallReferrerSetupFinished referrerDetails is null"
                                )
                            }
                            // Reached after a successful handle or a null result; the exception
                            // path ends the connection in its own catch.
                            endConnectionSafely()
                        } catch (e: Exception) {
                            LogFacade.fatal(
                                TAG,
                                "initConnection onInstallReferrerSetupFinished exception " + e.message
                            )
                            endConnectionSafely()
                        }
                        // Every non-OK code only logs and ends the connection, leaving the flag
                        // unset for a retry.
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            LogFacade.fatal(
                                TAG,
                                "initConnection onInstallReferrerSetupFinished failed with code " + responseCode
                            )
                            endConnectionSafely()
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            LogFacade.fatal(
                                TAG,
                                "initConnection onInstallReferrerSetupFinished failed with code " + responseCode
                            )
                            endConnectionSafely()
                        }
                        else -> {LogFacade.fatal(
                            TAG,
                            "initConnection onInstallReferrerSetupFinished failed with code " + responseCode
                        )
                            endConnectionSafely()
                        }
                    }
                }

                // A disconnect is only logged; there is no reconnect, and the flag is not touched.
                override fun onInstallReferrerServiceDisconnected() {
                    LogFacade.fatal(
                        TAG,
                        "initConnection onInstallReferrerServiceDisconnected"
                    )
                }
            })
        } catch (e: Exception) {
            LogFacade.fatal(
                TAG,
                "initConnection exception " + e.message
            )
            // Covers startConnection itself throwing, before any callback has run.
            endConnectionSafely()
        }
    }

    /**
     * Catches and logs any exception from endConnection, so each path can call it without its own
     * try.
     */
    private fun endConnectionSafely() {
        try {
            referenceClient.endConnection()
        } catch (e: Exception) {
            LogFacade.fatal(
                TAG,
                "end exception " + e.message
            )
        }
    }

    /**
     * Turns every field into a string: a null referrer or version becomes an empty string, and the
     * Boolean instant flag and the Long timestamps are written in their toString form, such as
     * "false" or "0".
     */
    private fun handleInstallDetails(referrerDetails: ReferrerDetails) {
        val referrer = referrerDetails.installReferrer
        val version = referrerDetails.installVersion
        val installPara = referrerDetails.googlePlayInstantParam
        val referrerBeginTimestamp = referrerDetails.installBeginTimestampSeconds
        val referrerBeginTimestampServer = referrerDetails.installBeginTimestampServerSeconds
        val referrerClickTimestamp = referrerDetails.referrerClickTimestampSeconds
        val referrerClickTimestampServer = referrerDetails.referrerClickTimestampServerSeconds
        val map: HashMap<String, String> = hashMapOf(
            C_INSTALL_REFERRER to referrer.orEmpty(),
            C_GP_INSTANT_PARA to installPara.toString(),
            C_VERSION to version.orEmpty(),
            C_REF_BEGIN_TIMESTAMP to referrerBeginTimestamp.toString(),
            C_REF_BEGIN_S_TIMESTAMP to referrerBeginTimestampServer.toString(),
            C_REF_CLICK_TIMESTAMP to referrerClickTimestamp.toString(),
            C_REF_CLICK_S_TIMESTAMP to referrerClickTimestampServer.toString()
        )
        StatisticsManager.getInstance().reportEvent("key_install__referrer", "install referrer", map)
        // Written only after reportEvent returns, so the flag marks an attempt that got past
        // reading and reporting the details.
        PrefUtils.putBoolean(KEY_IS_ALREADY_HANDLE_REFERRER, true)
        LogFacade.info(TAG, "handleInstallData complete")
    }

    companion object {
        private const val TAG = "InstallReferenceHelper"
        private const val KEY_IS_ALREADY_HANDLE_REFERRER = "key_is_already_handle_referrer"
        private const val C_INSTALL_REFERRER = "c_install_referrer"
        private const val C_GP_INSTANT_PARA = "c_gp_instant_para"
        private const val C_VERSION = "c_version"
        private const val C_REF_BEGIN_TIMESTAMP = "c_ref_begin_timestamp"
        private const val C_REF_BEGIN_S_TIMESTAMP = "c_ref_begin_s_timestamp"
        private const val C_REF_CLICK_TIMESTAMP = "c_ref_click_timestamp"
        private const val C_REF_CLICK_S_TIMESTAMP = "c_ref_click_s_timestamp"
    }
}
