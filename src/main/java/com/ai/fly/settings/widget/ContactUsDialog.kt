package com.ai.fly.settings.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.ai.fly.R

/** The support e-mail address, with a button that opens a mail to it. */
class ContactUsDialog(context: Context) : AlertDialog(context) {

    init {
        val email = context.getString(R.string.setting_contact_email)
        setTitle(R.string.setting_contact_us)
        setMessage(email)
        setButton(BUTTON_POSITIVE, context.getString(R.string.setting_send_email)) { _, _ ->
            try {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
            } catch (e: ActivityNotFoundException) {
                // No mail app: the address stays readable in the dialog.
            }
        }
    }
}
