package com.dralavo.templatemaker

import android.app.Activity
import androidx.annotation.Keep

/**
 * The template maker: making a video on a background of one's choice.
 */
@Keep
interface MaterialComponentService {

    /** Opens the list of backgrounds by category. */
    fun launchTmpBgCategoryActivity(activity: Activity)
}
