/*
 * Shows the privacy policy page bundled in the app's assets in a full-screen WebView, with an up
 * arrow that acts as back.
 */
package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.habit.listdaily.R

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<WebView>(R.id.webView).loadUrl(PRIVACY_URL)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        /**
         * The page is a local asset, so it loads without a network connection.
         */
        const val PRIVACY_URL = "file:///android_asset/privacy_policy.html"
    }
}
