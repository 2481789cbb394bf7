package com.bi.baseui.basecomponent

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/** Base of the base-ui module's screens. */
open class BaseActivity : AppCompatActivity() {

    /** Shows the screen full, over the status bar. */
    fun hideStatusBar() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
