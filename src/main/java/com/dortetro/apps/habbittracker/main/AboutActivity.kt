/*
 * Shows the about screen with an up button, an underlined feedback text that opens a chooser for
 * an email draft, and a privacy text whose link part is colored and opens WebViewActivity. Up
 * navigation runs the back action.
 */
package com.dortetro.apps.habbittracker.main

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.habbittracker.utils.Utils
import com.habit.listdaily.R

class AboutActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar was just set as the action bar, so supportActionBar is expected to be
        // non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val textView = findViewById<TextView>(R.id.tv_feedback)
        val content = resources.getString(R.string.txt_feedback)
        val contentSpanUs = SpannableString(content)
        // The underline spans the whole string, from index 0 to its length.
        contentSpanUs.setSpan(UnderlineSpan(), 0, contentSpanUs.length, 0)
        textView.text = contentSpanUs
        textView.setOnClickListener(View.OnClickListener {
            Utils.emailIntent(activity)
            val intent = Intent(Intent.ACTION_SENDTO)
            // A mailto URI with ACTION_SENDTO limits the chooser to apps that can send email-style
            // messages.
            intent.data = Uri.fromParts("mailto", activity.getString(R.string.email_address), null)
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_feedback) + " - " + getString(R.string.app_name_full_name))
            startActivity(Intent.createChooser(intent, getString(R.string.about_send_feedback)))
        })

        val privacy = findViewById<TextView>(R.id.textView_privacy)
        // The text is trimmed so that the end index of the coloring matches the string that is
        // displayed.
        val privacyContent = privacy.text.toString().trim()

        val privacyContentSpanUs = SpannableString(privacyContent)
        val linkColorSpan = ForegroundColorSpan(Color.parseColor("#007AFF"))
        val privacyLink = getString(R.string.privacy_link)
        // indexOf returns -1 when the link text is absent, and setSpan rejects a negative start,
        // so the layout text must contain privacy_link.
        val startIndex = privacyContent.indexOf(privacyLink)
        // The color runs from the first character of the link to the end of the text.
        val endIndex = privacyContent.length

        privacyContentSpanUs.setSpan(linkColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.text = privacyContentSpanUs

        privacy.setOnClickListener(View.OnClickListener {
            // Only a true result from Utils.checkClickTime opens the web view.
            if (Utils.checkClickTime()) {
                val intent = Intent(activity, WebViewActivity::class.java);
                startActivity(intent)
            }
        })

    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back and returns to whatever screen opened this one.
        onBackPressed()
        return true
    }

}
