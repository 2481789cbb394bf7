/*
 * Implements the pro editor callback by opening ProEditResultActivity from the given activity,
 * passing the post parameters through unchanged.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.app.Activity
import com.ai.material.pro.IProCallback
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditResultActivity

class ProCallbackImpl : IProCallback {
    override fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam) {
        ProEditResultActivity.launch(activity, param)
    }
}
