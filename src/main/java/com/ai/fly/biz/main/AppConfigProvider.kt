/*
 * Supplies the AppConfigSource values: the application context, an app id and key from string
 * resources, and one lazily created data source and service for each provider.
 */
package com.ai.fly.biz.main

import android.content.Context
import adcore.AppConfigSource
import adconfig.MainService
import com.ai.fly.R
import addata.MainDataSource

class AppConfigProvider(private val context: Context) : AppConfigSource {

    private var dataSourceImpl: MainDataSource? = null

    private var serviceImpl: MainService? = null

    override val appContext: Context
        get() = context.applicationContext

    override val appId: String
        get() = context.getString(R.string.topon_appid)

    override val appKey: String
        get() = context.getString(R.string.topon_appkey)

    override val dataSource: MainDataSource?
        get() {
            // Locking on the AppConfigSource class object makes creation wait across all provider
            // instances. Concurrent first calls on one provider therefore build a single
            // AdReportTracker, and later calls return the stored one.
            synchronized(AppConfigSource::class.java) {
                if (null == dataSourceImpl) {
                    dataSourceImpl = AdReportTracker()
                }
            }
            return dataSourceImpl
        }

    override val service: MainService?
        get() {
            synchronized(AppConfigSource::class.java) {
                if (null == serviceImpl) {
                    serviceImpl = AdLogger()
                }
            }
            return serviceImpl
        }

    companion object
}
