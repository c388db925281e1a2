/*
 * Shows the premium features as a list of icon and text rows, with a buy button below. A completed
 * purchase finishes the screen with RESULT_OK for the caller. A declined one keeps the screen open
 * and shows a toast.
 */
package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.adapters.ScreenGuideAdapter
import com.dortetro.apps.habbittracker.billing.BillingStandIn
import com.dortetro.apps.habbittracker.models.PremiumGuide
import com.habit.listdaily.R

class PremiumGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_guide)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Each entry pairs an icon drawable with the string resource that describes it.
        val features = arrayListOf(
            PremiumGuide(R.drawable.icon_1, R.string.premium_colors),
            PremiumGuide(R.drawable.icon_2, R.string.premium_notes),
            PremiumGuide(R.drawable.icon_3, R.string.premium_dates),
            PremiumGuide(R.drawable.icon_4, R.string.premium_daily_target),
            PremiumGuide(R.drawable.badge_1, R.string.premium_badges)
        )
        val list = findViewById<RecyclerView>(R.id.recyclerViewPremium)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ScreenGuideAdapter(this, features)

        findViewById<Button>(R.id.btnBuyPremium).setOnClickListener {
            // The callback decides the outcome, and only purchased true ends the screen.
            BillingStandIn.purchase(this) { purchased ->
                if (purchased) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, R.string.premium_declined, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
