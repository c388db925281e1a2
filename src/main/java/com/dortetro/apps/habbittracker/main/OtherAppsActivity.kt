/*
 * Shows four cards, each opening a store page for a fixed package name. It tries the market scheme
 * first and falls back to a web URL when no activity can handle that scheme.
 */
package com.dortetro.apps.habbittracker.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.habit.listdaily.R

class OtherAppsActivity : BaseActivity() {
    /**
     * Bound in onCreate after setContentView; reading any card before that throws.
     */
    lateinit var cardView1: CardView
    lateinit var cardView2: CardView
    lateinit var cardView3: CardView
    lateinit var cardView4: CardView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_apps)
        cardView1 = findViewById<CardView>(R.id.cardView1)
        cardView2 = findViewById<CardView>(R.id.cardView2)
        cardView3 = findViewById<CardView>(R.id.cardView3)
        cardView4 = findViewById<CardView>(R.id.cardView4)
        cardView1.setOnClickListener { prepareIntent("com.habit.listdaily") }
        cardView2.setOnClickListener { prepareIntent("com.example.dev.tomatotimer") }
        cardView3.setOnClickListener { prepareIntent("com.focus.hub") }
        cardView4.setOnClickListener { prepareIntent("com.card.counter") }
    }

    private fun prepareIntent(packageName: String) {
        try {
            // Only an installed store app handles the market URI; otherwise startActivity throws
            // ActivityNotFoundException.
            startActivity(rateIntentForUrl("market://details", packageName))
        } catch (e: ActivityNotFoundException) {
            //if the GooglePlay application is not installed
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", packageName))
        }
    }

    private fun rateIntentForUrl(url: String, packageName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)))
        // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
        // MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own new task.
        var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        intent.addFlags(flags)
        return intent
    }
}
