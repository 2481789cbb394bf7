/*
 * Fills the two fields with CommonService's current debug country and language. On save it writes
 * the trimmed texts, and the language write starts only after the country write emits; a long
 * toast follows. Without CommonService the fields stay blank and the save button has no listener.
 */
package com.ai.fly.settings.local

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import tv.athena.core.axis.Axis

/** Debug screen: the country and the language the app reports instead of the device's, empty for the device's. */
class LocalSettingActivity : BizBaseActivity() {

    override fun getLayoutId(): Int = R.layout.local_setting_activity

    override fun initView(savedInstanceState: Bundle?) {
        // This returns before the listener is attached, so a missing service leaves save inert.
        val service = Axis.getService(CommonService::class.java) ?: return
        val countryEt = findViewById<EditText>(R.id.debugCountryEt)
        val languageEt = findViewById<EditText>(R.id.debugLanguageEt)
        countryEt.setText(service.debugCountry)
        languageEt.setText(service.debugLanguage)
        findViewById<Button>(R.id.debugLocalSaveBtn).setOnClickListener {
            // Trimming makes a field holding only spaces save as empty.
            service.setDebugCountry(countryEt.text.toString().trim())
                .flatMap { service.setDebugLanguage(languageEt.text.toString().trim()) }
                .subscribe({ Toast.makeText(this, "重启应用后才生效", Toast.LENGTH_LONG).show() }, {})
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LocalSettingActivity::class.java))
        }
    }
}
