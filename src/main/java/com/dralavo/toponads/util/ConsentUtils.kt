package com.dralavo.toponads.util

import android.app.Activity
import android.app.AlertDialog
import com.anythink.core.api.ATSDK
import com.dralavo.overseaads.R

/**
 * The GDPR consent asked before ads are set up.
 */
object ConsentUtils {

    /**
     * Asks the user whether ads may use personal data and hands the answer to TopOn. [onDismiss]
     * runs once the dialog is gone, with whether the user agreed and the TopOn data level
     * (ATSDK.UNKNOWN when the dialog was dismissed without an answer, which is asked again next
     * time). Once the user has answered, it is not asked again and [onDismiss] runs at once.
     */
    fun showGDPRConsentDialog(activity: Activity, onDismiss: (consented: Boolean, level: Int) -> Unit) {
        val savedLevel = ATSDK.getGDPRDataLevel(activity)
        if (savedLevel != ATSDK.UNKNOWN) {
            onDismiss(savedLevel == ATSDK.PERSONALIZED, savedLevel)
            return
        }
        var chosen: Int? = null
        AlertDialog.Builder(activity)
            .setTitle(R.string.gdpr_consent_title)
            .setMessage(R.string.gdpr_consent_message)
            .setPositiveButton(R.string.gdpr_consent_accept) { _, _ -> chosen = ATSDK.PERSONALIZED }
            .setNegativeButton(R.string.gdpr_consent_decline) { _, _ -> chosen = ATSDK.NONPERSONALIZED }
            .setOnDismissListener {
                val level = chosen
                if (level != null) {
                    ATSDK.setGDPRUploadDataLevel(activity, level)
                }
                onDismiss(level == ATSDK.PERSONALIZED, level ?: ATSDK.UNKNOWN)
            }
            .show()
    }
}
