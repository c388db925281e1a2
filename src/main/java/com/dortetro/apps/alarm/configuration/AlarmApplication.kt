package com.dortetro.apps.alarm.configuration

import android.app.Application
import android.media.Ringtone
import com.dortetro.apps.alarm.interfaces.AlarmValue
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.alarm.model.AlarmsManager
import com.dortetro.apps.alarm.util.Optional
import com.dortetro.apps.habbittracker.billing.BillingStandIn
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.reactiveandroid.ReActiveAndroid
import com.reactiveandroid.query.Select

class AlarmApplication : Application() {
    private val listeners = ArrayList<AlarmioListener>()
    var currentSound: Ringtone? = null

    interface AlarmioListener {
        fun onAlarmsChanged()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ReActiveAndroid.init(this)
        registry[IAlarmsManager::class.java] = AlarmsManager(this) { listeners.toList().forEach { it.onAlarmsChanged() } }
        NotificationHelper(this)
    }

    fun addListener(listener: AlarmioListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AlarmioListener) {
        listeners.remove(listener)
    }

    fun isPremiumVersion(): Boolean = BillingStandIn.isPremium()

    fun stopCurrentSound() {
        currentSound?.stop()
        currentSound = null
    }

    /** Deletes the alarms that no AlarmItem row links to a habit. */
    fun removeAllAlarm() {
        val linked = Select.from(AlarmItem::class.java).fetch().map { it.alarmId }.toSet()
        val manager = globalInject(IAlarmsManager::class.java).value as AlarmsManager
        manager.getAlarms().filter { it.id !in linked }.forEach { it.delete() }
    }

    companion object {
        lateinit var instance: AlarmApplication
        internal val registry = HashMap<Class<*>, Any>()
    }
}

inline fun <reified T : Any> globalInject(): Lazy<T> = globalInject(T::class.java)

fun <T : Any> globalInject(clazz: Class<T>): Lazy<T> = lazy { clazz.cast(AlarmApplication.registry[clazz])!! }

data class EditedAlarm(val isNew: Boolean, val id: Int, val value: Optional<AlarmValue>)
