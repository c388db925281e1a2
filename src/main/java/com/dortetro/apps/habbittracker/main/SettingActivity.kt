/*
 * Lets the user switch the dark theme and the 12-hour clock, and each switch writes its
 * StoreUserData flag as soon as it changes.
 */
package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.habbittracker.utils.Constants
import com.habit.listdaily.R

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        bindSwitch(R.id.switchDarkTheme, Constants.KEY_IS_DARK_THEME_SELECTED)
        bindSwitch(R.id.switch12Hour, Constants.KEY_IS_12)
    }

    // MainActivity recreates on RESULT_OK, so the new theme and time format show at once.
    private fun bindSwitch(id: Int, key: String) {
        val switch = findViewById<SwitchCompat>(id)
        // The checked state is set before the listener is attached, so showing the stored value
        // neither writes it back nor sets a result.
        switch.isChecked = storeUserData.getBoolean(key)
        switch.setOnCheckedChangeListener { _, checked ->
            storeUserData.setBoolean(key, checked)
            setResult(RESULT_OK)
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
