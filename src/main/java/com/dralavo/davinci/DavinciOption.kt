/*
 * Holds the editor's settings, mostly as the classes to use for each pluggable part, and is
 * Serializable so it can be passed as a whole. segmentClass and imagePicker start null, but
 * DavinciLauncher.startEditor rejects an option without them; the dialog, service and logger
 * settings have working defaults.
 */
package com.dralavo.davinci

import android.content.Intent
import service.DavinciService
import java.io.Serializable

class DavinciOption : Serializable{

    /**
     * 是否启用调试模式
     */
    var isDebug = false

    /**
     * 分割类
     */
    var segmentClass: Class<out MaskProcessor>? = null

    /**
     * 选择图片
     */
    var imagePicker: Class<out ImagePicker>? = null

    /**
     *缓存路径
     */
    var cacheDir:String? = null

    /**
     * 是否使用水印
     */
    var useWatermark = false

    /**
     * 水印图片路径
     */
    var watermarkUri: String? = null

    /**
     * 是否在编辑完成后就关闭 Activity
     */
    var finishActivityWhenCompleted:Boolean = false

    /**
     * 事件统计
     */
    var statisticClass:Class<out EventTracker>? = null

    /**
     * 自定义对话框
     */
    var dialogFactory: Class<out DialogFactory> = DefaultDialogFactory::class.java

    /**
     * 以什么身份进行远程调用
     */
    var davinciService: Class<out DavinciService> = RemoteDavinciService::class.java

    /**
     * 广告类
     */
    var davinciAd: Class<out DavinciAd>? = null

    var intent: Intent? = null

    /**
     * Theme style resource ID, which defaults to the full-screen theme.
     */
    var activityThemeStyle: Int = R.style.DeAppTheme_FullScreen

    var davinciLog: Class<out DavinciLog> = LogcatLogger::class.java
}
