package com.ai.material.pro

import android.app.Activity
import com.ai.material.pro.bean.ProMaterialPostParam

/**
 * What the pro editor asks of the app: opening the app's result screen for an exported video.
 */
interface IProCallback {
    fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam)
}
