/*
 * Holds the implementation classes that host code registers through init and forwards editor
 * launches to ProVideoEditActivity, whose result Intent carries a user input bundle that
 * parseUserInputData extracts. init has to run before the ServiceLocator accessors are used,
 * because they build their instances from these two class fields.
 */
package com.ai.material.pro

import android.content.Intent
import android.os.Bundle
import com.ai.material.pro.ui.ProVideoEditActivity
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi

/**
 * 专业版API
 */
object ProVideoEditorAPI {

    /**
     * Stays null until init runs, and ServiceLocator.proServerAPI returns null while it is.
     */
    internal var serverApiCls: Class<out IProEditorServerApi>? = null

    internal var callbackCls: Class<out IProCallback>? = null

    /**
     * 设置获取接口以及参数实体类类类
     */
    fun init(
        serverApiCls: Class<out IProEditorServerApi>,
        callbackCls: Class<out IProCallback>,
    ) {
        this.serverApiCls = serverApiCls
        this.callbackCls = callbackCls
    }

    fun startActivityForResult(
        activityOrFragment: Any,
        options: ProVideoOptions,
        userData: Bundle?,
        requestCode: Int
    ) {
        ProVideoEditActivity.startForResult(
            activityOrFragment = activityOrFragment,
            options = options,
            userInputData = userData,
            requestCode = requestCode
        )
    }

    /**
     * Gives null when data is null or when the extra is absent from it.
     */
    fun parseUserInputData(requestCode: Int, data: Intent?): Bundle? {
        return data?.getBundleExtra("ProVideoEditActivity.extra_user_input_data")
    }

}
