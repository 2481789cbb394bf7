/*
 * Shows a login prompt on the "me" screen. Each constructor inflates the layout into this
 * RelativeLayout. Tapping the login button asks the login service to open login from the hosting
 * activity and records a click event.
 */
package com.ai.fly.biz.me.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import kotlinx.android.synthetic.main.user_home_unlogin_layout.view.*
import tv.athena.core.axis.Axis
import statistics.StatisticsManager

class UserHomeUnloginLayout : RelativeLayout, View.OnClickListener {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    fun initView() {
        // The layout is attached to this view, so the synthetic mEmptyBtnLogin reference resolves
        // only after this line.
        View.inflate(context, R.layout.user_home_unlogin_layout, this)

        mEmptyBtnLogin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == mEmptyBtnLogin) {
            // The context is cast to Activity, so this view must be created with an activity
            // context. If the service lookup yields null, only the event is recorded.
            Axis.getService(LoginService::class.java)
                ?.gotoLogin(context as Activity, "ME")
            StatisticsManager.getInstance().onEvent("MeLoginBtnClick")
        }
    }
}
