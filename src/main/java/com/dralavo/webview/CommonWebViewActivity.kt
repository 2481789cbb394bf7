package com.dralavo.webview

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obdelia.webview.fragment.WebViewFragment
import webcore.WebFragment
import webcore.WebViewFeature

/**
 * The app's web page screen: a title bar with a back button over the page of the extra "url"
 * (a WebViewFragment, with the app's JS API). The bar shows the extra "title", or the page's own
 * title when there is none; back goes back in the page first.
 */
open class CommonWebViewActivity : AppCompatActivity() {

    private var webFragment: WebFragment? = null

    protected open fun pageUrl(): String = intent.getStringExtra("url").orEmpty()

    protected open fun fixedTitle(): String? = intent.getStringExtra("title")

    protected open fun usesPageTitle(): Boolean = fixedTitle().isNullOrEmpty()

    protected open fun isFullScreen(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity)
        val titleTv = findViewById<TextView>(R.id.webTitleTv)
        titleTv.text = fixedTitle()
        findViewById<View>(R.id.webTitleBar).visibility = if (isFullScreen()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.webBackIv).setOnClickListener { onBackPressed() }

        val fragment = supportFragmentManager.findFragmentById(R.id.webContainer) as? WebFragment
            ?: WebViewFragment.newInstance(pageUrl(), WebViewFeature()).also {
                supportFragmentManager.beginTransaction().add(R.id.webContainer, it).commitNow()
            }
        if (usesPageTitle()) {
            fragment.pageTitle.observe(this) { titleTv.text = it }
        }
        webFragment = fragment
    }

    override fun onBackPressed() {
        if (webFragment?.goBack() != true) {
            super.onBackPressed()
        }
    }
}
