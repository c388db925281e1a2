/*
 * Shared base for the app's activities. onCreate stores a self reference, the application object
 * and a StoreUserData helper, then applies the dark theme when that preference is set. The theme
 * is set after super.onCreate but before the subclasses shown call setContentView, so their
 * layouts use it.
 */
package com.dortetro.apps.habbittracker.main

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.habit.listdaily.R
import java.util.Locale

open class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate; subclasses use it as the context for intents and strings.
     */
    lateinit var activity: AppCompatActivity
    var myApplication: AlarmApplication? = null
    lateinit var storeUserData: StoreUserData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this

        // The cast throws if the application object is not an AlarmApplication.
        myApplication = applicationContext as AlarmApplication
        storeUserData = StoreUserData(this)

        if (storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)) {
            setTheme(R.style.AppThemeDark)

            // Only the dark-theme branch forces English as the default locale and updates the
            // configuration of the base context.
            val locale = Locale.ENGLISH
            Locale.setDefault(locale)

            val config = Configuration()
            config.setLocale(locale)

            baseContext.resources.updateConfiguration(
                    config,
                    baseContext.resources.displayMetrics
            )
        }


        if (storeUserData.getBoolean(Constants.KEY_IS_GUIDE_DONE)) {
            if (!storeUserData.getBoolean(Constants.KEY_PRIVACY_POLICY)) {
            }
        }
    }

    override fun recreate() {
        super.recreate()
        if (storeUserData.getBoolean(Constants.KEY_IS_GUIDE_DONE)) {
            if (!storeUserData.getBoolean(Constants.KEY_PRIVACY_POLICY)) {
            }
        }
    }

    override fun onResume() {
        if (storeUserData.getBoolean(Constants.KEY_IS_GUIDE_DONE)) {
            if (!storeUserData.getBoolean(Constants.KEY_PRIVACY_POLICY)) {
            }
        }
        super.onResume()
    }

}
