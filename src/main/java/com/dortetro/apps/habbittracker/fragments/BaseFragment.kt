/*
 * Registers the fragment as a listener on the AlarmApplication from onCreate until onDestroy. Once
 * its view exists, it also caches the host activity and a StoreUserData built from it.
 * onAlarmsChanged is empty here, for subclasses to override.
 */
package com.dortetro.apps.habbittracker.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.utils.StoreUserData

open class BaseFragment : Fragment(), AlarmApplication.AlarmioListener {

    var alarmApplication: AlarmApplication? = null

    // Renamed getter so it does not clash with Fragment.getActivity()
    @get:JvmName("getHostActivity")
    lateinit var activity: Activity
    lateinit var storeUserData: StoreUserData


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the app's Application class to be AlarmApplication.
        alarmApplication = requireContext().applicationContext as AlarmApplication
        alarmApplication?.addListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reading activity or storeUserData before this runs throws, since both are lateinit.
        activity = requireActivity()
        storeUserData = StoreUserData(activity)

    }


    override fun onDestroy() {
        alarmApplication?.removeListener(this)
        alarmApplication = null
        super.onDestroy()
    }

    override fun onAlarmsChanged() {

    }
}
