package com.dralavo.davinci

import android.app.Activity

/**
 * 广告接口
 */
interface DavinciAd {

    /**
     * 加载广告
     */
    fun preload(activity: Activity)

    /**
     * 显示广告
     */
    fun showAd(activity: Activity, callback: () -> Unit)


    /**
     * 隐藏广告
     */
    fun hideAd(activity: Activity)

    /**
     * 销毁广告
     */
    fun destroyAd(activity: Activity)
}
