/*
 * Hosts the app's main screen, which swaps between a today page and a full habit list in one
 * fragment container, and builds the dialogs for adding, editing and completing habits. Reminders
 * flow from the habit dialog into setOrUpdateAlarm, which clears a habit's old alarms and
 * AlarmItem rows; when reminders are on, createAlarms then turns the habit's time strings, plus
 * either its date tags or its weekday schedule, into alarms through the shared IAlarmsManager. At
 * startup it counts app opens, enables the alarm receivers and converts old single reminder times
 * into time strings. Ten seconds later it runs a one-time migration that rebuilds alarms for every
 * reminder habit. Flags in storeUserData gate the first-run guide, the one-time tooltips,
 * premium-only features and the 12-hour format, and that format must match between where time
 * strings are written and where createAlarms parses them.
 */
package com.dortetro.apps.habbittracker.main

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.dortetro.apps.alarm.background.AlertServiceWrapper
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.configuration.AlarmApplication.Companion.instance
import com.dortetro.apps.alarm.configuration.EditedAlarm
import com.dortetro.apps.alarm.configuration.globalInject
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.alarm.interfaces.PresentationToModelIntents
import com.dortetro.apps.alarm.model.AlarmsReceiver
import com.dortetro.apps.alarm.util.Optional
import com.dortetro.apps.habbittracker.adapters.BadgeAdapter
import com.dortetro.apps.habbittracker.fragments.AllHabitFragment
import com.dortetro.apps.habbittracker.fragments.TodayFragment
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.Constants.APP_OPEN_COUNT
import com.dortetro.apps.habbittracker.utils.Constants.KEY_APP_POPUP_COUNTER
import com.dortetro.apps.habbittracker.utils.Constants.KEY_IS_12
import com.dortetro.apps.habbittracker.utils.Constants.KEY_IS_DARK_THEME_SELECTED
import com.dortetro.apps.habbittracker.utils.Constants.KEY_IS_GUIDE_DONE
import com.dortetro.apps.habbittracker.utils.Constants.KEY_PRIVACY_POLICY
import com.dortetro.apps.habbittracker.utils.Constants.TEMP_REVIEW_SELECTED
import com.dortetro.apps.habbittracker.utils.Utils
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView
import com.habit.listdaily.R
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_add_habit.view.*
import kotlinx.android.synthetic.main.dialog_badge_selection.view.recyclerViewBadge
import kotlinx.android.synthetic.main.dialog_habit_completed.view.btnDone
import kotlinx.android.synthetic.main.dialog_habit_completed.view.tvEditHabit

/**
 * Acts as an application alarm listener: onCreate registers it and onDestroy removes it, each once
 * per instance. Its only callback, onAlarmsChanged, is empty, so alarm changes reported by the
 * application have no effect on this screen.
 */
class MainActivity : BaseActivity(), AlarmApplication.AlarmioListener {

    /**
     * Set only by checkAlarmIntent from the alarm id carried in the current intent. It is null
     * when that id is unknown to the alarm manager or no alarm intent has arrived yet.
     */
    protected var mAlarm: Alarm? = null

    /**
     * Stored only when the free menu is inflated. With the premium menu it stays null, so the ?.
     * chain in migrateAlarmV2 that hides the premium item then does nothing.
     */
    private var menu: Menu? = null

    /**
     * Supplied by the globalInject property delegate. Every alarm lookup, creation, deletion and
     * dismissal in this class goes through this one manager.
     */
    private val alarms : IAlarmsManager by globalInject()

    private val REQUEST_OVERLAY_PERMISSION = 1010
    /**
     * True while page 1 (today) is shown. Both bottom buttons read it to ignore a tap on the page
     * that is already visible.
     */
    private var isTodayActive = true
    /**
     * Cleared and refilled each time the badge picker opens, with 40 entries (0..39) for premium
     * users or 4 entries (0..3) otherwise, so earlier contents never pile up.
     */
    private var badgesList = ArrayList<Int>()
    /**
     * The current choices in the open habit dialog. An empty color and an icon of -1 mean nothing
     * has been picked yet, and addEditHabit resets both to these values for a new habit. Internal
     * visibility lets other classes in the module read and change them.
     */
    internal var selectedColor = ""
    internal var selectedIcon = -1

    /**
     * Startup order: the layout and toolbar are set, the app listener is registered, the guide may
     * start, the today page and button handlers are set up, the counters are updated, the
     * receivers are enabled, old reminders are converted, and a delayed migration is queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbarMain)
        // The action bar's own title and subtitle stay blank because changePage writes the visible
        // page name into toolbar_title instead.
        supportActionBar!!.title = ""
        supportActionBar!!.subtitle = ""
        // The listener added here is removed in onDestroy, which then nulls the reference, so each
        // registration is paired with exactly one removal.
        myApplication = applicationContext as AlarmApplication
        myApplication!!.addListener(this)

        // Reset to false on every creation of this activity, whatever value it held before.
        storeUserData.setBoolean(TEMP_REVIEW_SELECTED, false)

        if (!storeUserData.getBoolean(KEY_IS_GUIDE_DONE)) {
            // Request code 1000 is not one that onActivityResult handles itself, so its result
            // goes to the superclass.
            startActivityForResult(Intent(activity, ViewPagerActivity::class.java), 1000)
        }

        // The screen always opens on the today page. This call also sets isTodayActive to true and
        // attaches the toolbar title click handler.
        changePage(1)

        // A tap counts only when Utils.checkClickTime returns true. It then switches to the habit
        // list and, 250 ms later through a posted Handler callback, offers the one-time habit list
        // tooltip.
        progress_ac_btn.setOnClickListener {
            if (Utils.checkClickTime()) {
                if (!isTodayActive) return@setOnClickListener
                changePage(0)
                Handler().postDelayed({
                    showHabitListTargetView()
                }, 250)
            }
        }

        main_ac_btn.setOnClickListener {
            if (Utils.checkClickTime()) {
                if (isTodayActive) return@setOnClickListener
                changePage(1)
            }
        }

        cardView_add_habit.setOnClickListener {
            if (Utils.checkClickTime()) {
                // Free users are capped by the number of stored habits. With 4 habits the add
                // dialog opens, but with 5 or more only the toast appears. Premium users skip the
                // count entirely.
                if (!instance.isPremiumVersion()) {
                    val size = Select.from(HabitItem::class.java).fetch().size
                    if (size >= 5) {
                        Toast.makeText(activity, getString(R.string.free_limit_over), Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                }
                addEditHabit(null)
            }
        }

        // A negative counter means counting has stopped, so nothing changes. Otherwise it is
        // incremented, and once it reaches APP_RATING_POPUP_LIMIT it is written back as 0 after
        // 500 ms. For example, with a limit of L, a stored L-1 becomes L and is then reset to 0.
        val vCount = storeUserData.getInt(KEY_APP_POPUP_COUNTER)
        if (vCount >= 0) {
            val mCount = vCount + 1
            storeUserData.setInt(KEY_APP_POPUP_COUNTER, mCount)
            if (mCount >= Constants.APP_RATING_POPUP_LIMIT) {
                Handler().postDelayed({
                    storeUserData.setInt(KEY_APP_POPUP_COUNTER, 0)
                }, 500)
            }
        }

        // A negative stored count is treated as 0 before adding one, so a stored -1 is saved as 1
        // and a stored 7 is saved as 8.
        var appOpenCount = storeUserData.getInt(Constants.APP_OPEN_COUNT)
        if (appOpenCount < 0) {
            appOpenCount = 0
        }
        appOpenCount += 1
        storeUserData.setInt(APP_OPEN_COUNT, appOpenCount)

        // The receivers are enabled first, then any habit that still holds an old reminderTime is
        // converted into a dailyTime string before the migration reads dailyTime.
        startReceiverManually()
        checkReminderTime()

        // The migration runs 10 seconds after creation and only while MIGRATE_ALARM_V2 is false.
        // migrateAlarmV2 sets that flag in its finally block, so it is attempted at most once,
        // even if it throws.
        Handler().postDelayed({
            Log.d("TestData", "Start Migration:")
            if (!storeUserData.getBoolean(Constants.MIGRATE_ALARM_V2)) {
                migrateAlarmV2()
            }
        }, 10000)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // checkAlarmIntent reads getIntent(). Without replacing the stored intent here it would
        // keep reading the intent that first launched the activity and miss the alarm id in the
        // new one.
        setIntent(intent)
        if (!storeUserData.getBoolean(KEY_IS_GUIDE_DONE)) {

        } else {
            if (!storeUserData.getBoolean(KEY_PRIVACY_POLICY)) {

            }
        }
        checkAlarmIntent()
    }

    override fun recreate() {
        // The dark theme is applied after the superclass call whenever KEY_IS_DARK_THEME_SELECTED
        // is set. Otherwise the current theme is left unchanged.
        super.recreate()
        if (storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)) {
            setTheme(R.style.AppThemeDark)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        myApplication!!.removeListener(this)
        myApplication = null
    }

    override fun onAlarmsChanged() {}

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Stops any sound the application is playing whenever this screen leaves the foreground.
        // The ?. call is needed because onDestroy sets myApplication to null.
        myApplication?.stopCurrentSound()
    }

    /**
     * Index 0 shows the full habit list and 1 shows the today page. It updates the title, arrow,
     * icons and label colors, then swaps in a fresh fragment. Icons and the idle label color come
     * from theme attributes, so each theme supplies its own drawables. The active label is always
     * icon_green. Any exception is printed and the page is left as it was.
     */
    private fun changePage(i: Int) {
        try {
            isTodayActive = i == 1
            toolbar_title.text = if (i == 0) getString(R.string.label_habit_list) else getString(R.string.label_today)
            iv_arrow.visibility = if (i == 0) View.GONE else View.VISIBLE

            val typedValue = TypedValue()
            theme.resolveAttribute(
                if (i == 0) R.attr.list_icon_blue else R.attr.list_icon_gray,
                typedValue,
                true
            )
            prog.setImageResource(typedValue.resourceId)

            val typedValue1 = TypedValue()
            theme.resolveAttribute(
                if (i == 0) R.attr.calendar_icon_gray else R.attr.calendar_icon_blue,
                typedValue1,
                true
            )

            today.setImageResource(typedValue1.resourceId)

            val typedValue2 = TypedValue()
            theme.resolveAttribute(R.attr.iconTintColor, typedValue2, true)
            tv_today.setTextColor(if (i == 0) typedValue2.data else ContextCompat.getColor(activity, R.color.icon_green))
            tv_all_habit.setTextColor(if (i == 0) ContextCompat.getColor(activity, R.color.icon_green) else typedValue2.data)

            // A new fragment instance is built on every switch. The list slides in from the left
            // and the today page from the right, and the back stack is popped before the
            // replacement is committed.
            val beginTransaction = supportFragmentManager.beginTransaction()

            val fragment = if (i == 0) {
                beginTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                AllHabitFragment()
            } else {
                beginTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                TodayFragment()
            }

            beginTransaction.replace(R.id.frag_container, fragment)
            supportFragmentManager.popBackStack()
            beginTransaction.commit()

            // The listener is attached again on every page change. Each tap on the title area
            // sends a HIDE_SHOW_CALENDAR broadcast for any registered receiver to handle.
            ll_toolbar_title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val i = Intent()
                    i.action = "HIDE_SHOW_CALENDAR"
                    sendBroadcast(i)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null habitItem opens the dialog in add mode, and a non-null one pre-fills every field for
     * editing. selectedDaysMap is shared by the day, date and save listeners, so they all see the
     * same weekday choices. Both the cancel and dismiss callbacks call showTodayTargetView; its
     * flag check lets the tooltip appear only once.
     */
    fun addEditHabit(habitItem: HabitItem?) {
        try {
            val selectedDaysMap = HashMap<String, Boolean>()
            val builder = AlertDialog.Builder(activity)
            val mView = layoutInflater.inflate(R.layout.dialog_add_habit, null)
            builder.setView(mView)
            val dialog: AlertDialog = builder.create()
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setOnCancelListener { showTodayTargetView() }
            dialog.setOnDismissListener { showTodayTargetView() }

            dialog.show()

            // Both values are converted from dp to pixels. The 30 dp value sizes a highlighted
            // color swatch, and the ColorClickListener receives both values.
            val margin = com.dortetro.apps.habbittracker.views.tagview.Utils.dp2px(activity, 20f).toInt()
            val padding = com.dortetro.apps.habbittracker.views.tagview.Utils.dp2px(activity, 30f).toInt()

            if (habitItem != null) {
                mView.habit_title_label.text = getString(R.string.dialog_habit_edit_habit)
                mView.habit_title.setText(habitItem.title)
                mView.habit_target_number.setText(habitItem.target.toString())
                mView.habit_daily_target_number.setText(habitItem.storeDailyTarget.toString())
                mView.tv_notes.setText(habitItem.notes)

                try {
                    if (habitItem.tags.isNotEmpty()) {
                        // Tags hold specific dates as one comma-separated string, so "5 Mar,12
                        // Mar" becomes two deletable tags. The dailyTime string below is split the
                        // same way into one tag per reminder time.
                        for (s in habitItem.tags.split(",").toTypedArray()) {
                            val tag = Tag(s)
                            tag.tagTextSize = 12f
                            tag.isDeletable = true
                            mView.tag_cont.addTag(tag)
                        }
                    }

                    if (habitItem.dailyTime.isNotEmpty()) {
                        for (s in habitItem.dailyTime.split(",").toTypedArray()) {
                            val tag = Tag(s)
                            tag.tagTextSize = 12f
                            tag.isDeletable = true
                            mView.tagsForTime.addTag(tag)
                        }
                    }

                    // Each weekday view's tag string is used as a regex and searched anywhere in
                    // the stored schedule. A match marks that view selected and records it in
                    // selectedDaysMap. For example, a tag "Mon" would match inside "[Mon, Wed]".
                    // Any exception in this block is printed, and the rest of the dialog setup
                    // still runs.
                    selectedColor = habitItem.cardColor
                    selectedIcon = habitItem.icon
                    val days = habitItem.schedule

                    if (mView.monday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.monday.isTagSelected = true
                        mView.monday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.monday.tag.toString()] = true
                    }

                    if (mView.tuesday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.tuesday.isTagSelected = true
                        mView.tuesday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.tuesday.tag.toString()] = true
                    }

                    if (mView.wednesday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.wednesday.isTagSelected = true
                        mView.wednesday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.wednesday.tag.toString()] = true
                    }

                    if (mView.thirsday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.thirsday.isTagSelected = true
                        mView.thirsday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.thirsday.tag.toString()] = true
                    }

                    if (mView.friday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.friday.isTagSelected = true
                        mView.friday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.friday.tag.toString()] = true
                    }

                    if (mView.saturday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.saturday.isTagSelected = true
                        mView.saturday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.saturday.tag.toString()] = true
                    }

                    if (mView.sunday.tag.toString().toRegex().containsMatchIn(days)) {
                        mView.sunday.isTagSelected = true
                        mView.sunday.background = ContextCompat.getDrawable(activity, R.drawable.blue_button)
                        selectedDaysMap[mView.sunday.tag.toString()] = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each swatch accepts two spellings of its color, compared after lowercasing, and
                // stores one fixed value. For example, "#14B0BF" becomes "#14b0bf", matches the
                // first branch, and selectedColor becomes "#6cbad3". Any other color highlights no
                // swatch and leaves selectedColor as the card color assigned above.
                val color = habitItem.cardColor.lowercase()
                if (color == "#14b0bf".lowercase() || color == "#6cbad3".lowercase()) {
                    mView.color1.background = ContextCompat.getDrawable(activity, R.drawable.icon_1_selected)
                    mView.color1.layoutParams.width = padding
                    mView.color1.layoutParams.height = padding
                    selectedColor = "#6cbad3"
                } else if (color == "#F6B90C".lowercase() || color == "#ffc001".lowercase()) {
                    mView.color2.background = ContextCompat.getDrawable(activity, R.drawable.icon_2_selected)
                    mView.color2.layoutParams.width = padding
                    mView.color2.layoutParams.height = padding
                    selectedColor = "#ffc001"
                } else if (color == "#EA494A".lowercase() || color == "#f76047".lowercase()) {
                    mView.color3.background = ContextCompat.getDrawable(activity, R.drawable.icon_3_selected)
                    mView.color3.layoutParams.width = padding
                    mView.color3.layoutParams.height = padding
                    selectedColor = "#f76047"
                } else if (color == "#FFFFFF".lowercase()) {
                    mView.color4.background = ContextCompat.getDrawable(activity, R.drawable.icon_4_selected)
                    mView.color4.layoutParams.width = padding
                    mView.color4.layoutParams.height = padding
                    selectedColor = "#FFFFFF"
                }

                // The reminder switch is on only when isReminder equals 1, and the badge image is
                // resolved from the stored icon number through Utils.getResourceId.
                mView.radio_on.isChecked = habitItem.isReminder == 1
                selectedIcon = habitItem.icon
                mView.badge.setImageResource(Utils.getResourceId(activity, selectedIcon))
            } else {
                // Resetting the shared fields here keeps choices made in an earlier dialog from
                // carrying over into a new habit.
                mView.habit_title_label.text = getString(R.string.dialog_habit_add_habit)
                selectedColor = ""
                selectedIcon = -1
            }

            // The color, notes, specific-date and daily-target fields are shown only to premium
            // users. The tooltip sequence below relies on this split when it picks its targets.
            if (instance.isPremiumVersion()) {
                mView.ll_color_menu.visibility = View.VISIBLE
                mView.ll_notes.visibility = View.VISIBLE
                mView.ll_specific_date.visibility = View.VISIBLE
                mView.textView21.visibility = View.VISIBLE
                mView.habit_daily_target_number.visibility = View.VISIBLE
            } else {
                mView.ll_color_menu.visibility = View.GONE
                mView.ll_notes.visibility = View.GONE
                mView.ll_specific_date.visibility = View.GONE
                mView.textView21.visibility = View.GONE
                mView.habit_daily_target_number.visibility = View.GONE
            }

            mView.tag_cont.setOnTagDeleteListener(TagDeleteListener())

            mView.tv_add_date.setOnClickListener {
                // The date picker opens on today's date. Its DateSetListener receives the dialog
                // view, the shared day map and this activity.
                val now = Calendar.getInstance()
                val dpd = DatePickerDialog
                    .newInstance(
                        DateSetListener(mView, selectedDaysMap, this),
                        now[Calendar.YEAR],
                        now[Calendar.MONTH],
                        now[Calendar.DATE]
                    )
                dpd.setAccentColor(ContextCompat.getColor(activity, R.color.primaryTextColor))
                dpd.setThemeDark(storeUserData.getBoolean(KEY_IS_DARK_THEME_SELECTED))
                // English locale keeps month names and AM/PM markers in the form that the
                // English-locale formats in createAlarms parse back.
                dpd.setLocale(Locale.ENGLISH)
                dpd.setCancelText(getString(R.string.label_cancel))
                dpd.setOkText(getString(R.string.label_ok1))
                dpd.show(supportFragmentManager, "Datepickerdialog")
            }

            mView.textViewReminderTime.setOnClickListener {
                val now = Calendar.getInstance()
                val hourOfDay = now[Calendar.HOUR_OF_DAY]
                val minute = now[Calendar.MINUTE]
                // The picker uses 24-hour mode exactly when KEY_IS_12 is false, which is the same
                // setting that decides how createAlarms parses reminder times.
                val dpd = TimePickerDialog.newInstance(
                    TimeSetListener(this, mView),
                    hourOfDay,
                    minute,
                    !storeUserData.getBoolean(KEY_IS_12)
                )
                dpd.setAccentColor(ContextCompat.getColor(activity, R.color.primaryTextColor))
                dpd.setThemeDark(storeUserData.getBoolean(KEY_IS_DARK_THEME_SELECTED))
                dpd.setLocale(Locale.ENGLISH)
                dpd.setCancelText(getString(R.string.label_cancel))
                dpd.setOkText(getString(R.string.label_ok1))
                dpd.show(supportFragmentManager, "Timepickerdialog")
            }

            // One listener instance serves all seven weekday views and updates the same map that
            // the save listener receives.
            val dayClickListener = DaysClickListener(mView, this, selectedDaysMap)

            mView.monday.setOnClickListener(dayClickListener)
            mView.tuesday.setOnClickListener(dayClickListener)
            mView.wednesday.setOnClickListener(dayClickListener)
            mView.thirsday.setOnClickListener(dayClickListener)
            mView.friday.setOnClickListener(dayClickListener)
            mView.saturday.setOnClickListener(dayClickListener)
            mView.sunday.setOnClickListener(dayClickListener)

            val colorClickListener = ColorClickListener(mView, this, padding, margin)

            mView.color1.setOnClickListener(colorClickListener)
            mView.color2.setOnClickListener(colorClickListener)
            mView.color3.setOnClickListener(colorClickListener)
            mView.color4.setOnClickListener(colorClickListener)
            // The badge view itself is passed along, so a pick in the badge picker updates this
            // dialog's image directly.
            mView.badge.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    showBadgeList(mView.badge)
                }
            })

            mView.cancel_btn.setOnClickListener(CancelClickListener(dialog))

            // The save listener receives the original habitItem, which is null when adding, so it
            // can tell an add from an edit. It also receives the dialog.
            mView.save_btn.setOnClickListener(
                SaveClickListener(mView, selectedDaysMap, this, habitItem, dialog)
            )
            // Premium users get six tooltip targets, including the date and daily-target fields
            // that only they can see. Free users get four. Each group has its own flag, so a user
            // who upgrades sees the premium sequence once. The flag is written only in
            // onSequenceFinish, and continueOnCancel lets a cancelled step move on to the next
            // one.
            if (instance.isPremiumVersion()) {
                if (!storeUserData.getBoolean("TOOLTIP_ADD_HABIT_FREE_PREMIUM")) {
                    TapTargetSequence(dialog)
                        .targets(
                            TapTarget.forView(mView.habit_title, getString(R.string.target_1))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.monday, getString(R.string.target_2))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.tv_add_date, getString(R.string.target_3))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.habit_target_number, getString(R.string.target_4))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.habit_daily_target_number, getString(R.string.target_5))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.textViewReminderTime, getString(R.string.target_6))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false)
                        )
                        .considerOuterCircleCanceled(false)
                        .continueOnCancel(true)
                        .listener(object : TapTargetSequence.Listener {
                            // This listener will tell us when interesting(tm) events happen in regards
                            // to the sequence
                            override fun onSequenceFinish() {
                                storeUserData.setBoolean("TOOLTIP_ADD_HABIT_FREE_PREMIUM", true)
                            }

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {

                            }

                            override fun onSequenceCanceled(lastTarget: TapTarget) {

                            }
                        }).start()
                }
            } else {
                if (!storeUserData.getBoolean("TOOLTIP_ADD_HABIT_FREE")) {
                    TapTargetSequence(dialog)
                        .targets(
                            TapTarget.forView(mView.habit_title, getString(R.string.target_1))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.monday, getString(R.string.target_2))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.habit_target_number, getString(R.string.target_4))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(mView.textViewReminderTime, getString(R.string.target_6))
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false)
                        )
                        .considerOuterCircleCanceled(false)
                        .continueOnCancel(true)
                        .listener(object : TapTargetSequence.Listener {
                            // This listener will tell us when interesting(tm) events happen in regards
                            // to the sequence
                            override fun onSequenceFinish() {
                                storeUserData.setBoolean("TOOLTIP_ADD_HABIT_FREE", true)
                            }

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {

                            }

                            override fun onSequenceCanceled(lastTarget: TapTarget) {

                            }
                        }).start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When editing, the habit's AlarmItem rows are read in reverse order, and each nonzero alarmId
     * that the manager still knows is deleted. A failure on one row is printed and the rest
     * continue. The finally block always deletes the rows and rebuilds the alarms, even if the
     * lookup threw. New habits skip the lookup. In both paths createAlarms, and with it the
     * success toast, runs only when isReminder equals 1.
     */
    fun setOrUpdateAlarm(isNew: Boolean, habitItem: HabitItem) {
        try {
            if (!isNew) {
                try {
                    val data = Select.from(AlarmItem::class.java).where("habitId='${habitItem.id}'").fetch()
                    for (i in data.size - 1 downTo 0) {
                        try {
                            if (data[i].alarmId != 0) {
                                if (alarms.getAlarm(data[i].alarmId) != null) {
                                    alarms.getAlarm(data[i].alarmId)?.delete()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        Delete.from(AlarmItem::class.java).where("habitId=${habitItem.id}").execute()
                        Log.d("TestData", "HabitName: 111 => ${habitItem.title}")
                        if (habitItem.isReminder == 1) {
                            createAlarms(isNew, habitItem)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                Delete.from(AlarmItem::class.java).where("habitId=${habitItem.id}").execute()
                Log.d("TestData", "HabitName: 111 => ${habitItem.title}")
                if (habitItem.isReminder == 1) {
                    createAlarms(isNew, habitItem)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The schedule is stripped of brackets, split on commas and trimmed. Each entry that equals a
     * localized weekday title is recorded in the map, and any other entry is ignored. For example,
     * "[Mon, Fri]" marks those two days if they match the day title strings.
     */
    private fun createAlarms(
        isNew: Boolean,
        habitItem: HabitItem
    ) {
        try {
            Delete.from(AlarmItem::class.java).where("habitId=${habitItem.id}").execute()
            Log.d("TestData", "HabitName: 1 => ${habitItem.title} => ${habitItem.schedule} => ${habitItem.dailyTime}")
            val selectedDaysMap = HashMap<String, Boolean>()
            if (habitItem.schedule.isNotEmpty()) {
                val schedule = habitItem.schedule.replace("[", "").replace("]", "")
                val selectedDays = schedule.trim().split(",").toTypedArray()
                for (j in 0 until selectedDays.size) {
                    when (selectedDays[j].trim()) {
                        getString(R.string.sunday_title) -> selectedDaysMap[getString(R.string.sunday_title)] = true
                        getString(R.string.monday_title) -> selectedDaysMap[getString(R.string.monday_title)] = true
                        getString(R.string.tuesday_title) -> selectedDaysMap[getString(R.string.tuesday_title)] = true
                        getString(R.string.wednesday_title) -> selectedDaysMap[getString(R.string.wednesday_title)] = true
                        getString(R.string.thursday_title) -> selectedDaysMap[getString(R.string.thursday_title)] = true
                        getString(R.string.friday_title) -> selectedDaysMap[getString(R.string.friday_title)] = true
                        getString(R.string.saturday_title) -> selectedDaysMap[getString(R.string.saturday_title)] = true
                    }
                }
            }

            // The format depends on KEY_IS_12 at the moment of the call. "HH:mm" parses "20:30"
            // and "hh:mm a" parses "08:30 PM". A string written under the other setting fails to
            // parse and ends up in the catch block below.
            var sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            if (storeUserData.getBoolean(KEY_IS_12)) {
                sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            }

            val ddf = SimpleDateFormat("d MMM", Locale.ENGLISH)
            // Each reminder time yields alarms. With date tags, one alarm is made per time per
            // date, so 2 times and 3 dates give 6 alarms. Without tags, one repeating alarm is
            // made per time. A null from createNewAlarm is skipped.
            for (i in habitItem.dailyTime.split(",").toTypedArray().indices) {
                val calendar = Calendar.getInstance()
                calendar.time = sdf.parse(habitItem.dailyTime.split(",").toTypedArray()[i])
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                if (habitItem.tags.isNotEmpty()) {
                    for (k in habitItem.tags.split(",").toTypedArray().indices) {
                        val calendar1 = Calendar.getInstance()
                        // Only the day and month come from the tag. The year is forced to the
                        // current one, and the same calendar is overwritten on each pass, so every
                        // alarm keeps the parsed hour and minute.
                        calendar1.time = ddf.parse(habitItem.tags.split(",").toTypedArray()[k])
                        calendar[Calendar.YEAR] = Calendar.getInstance()[Calendar.YEAR]
                        calendar[Calendar.DAY_OF_MONTH] = calendar1[Calendar.DAY_OF_MONTH]
                        calendar[Calendar.MONTH] = calendar1[Calendar.MONTH]
                        // The new alarm is edited once with NewAlarmEditor, then fetched again by
                        // id and edited with EditedAlarmUpdater, which gets an EditedAlarm built
                        // from the alarm's data right after the first edit.
                        val alarm = alarms.createNewAlarm()
                        if (alarm != null) {
                            alarm.edit(NewAlarmEditor(alarm, calendar, this, habitItem))
                            val selection = Optional.of(alarm.data)
                            val alarm1 = EditedAlarm(true, alarm.id, selection)
                            val myAlarm = alarms.getAlarm(alarm.id)
                            myAlarm?.edit(EditedAlarmUpdater(alarm, habitItem, alarm1))
                        }
                    }
                } else {
                    val alarm = alarms.createNewAlarm()
                    if (alarm != null) {
                        // Day bits are ORed onto the new alarm's current coded value. Starting
                        // from 0, Monday and Friday give 0x01 | 0x10 = 0x11. An empty schedule
                        // adds no bits and leaves the coded value unchanged.
                        var selectedDays = alarm.data?.daysOfWeek?.coded!!
                        // Day bits: Monday 0x01 ... Saturday 0x20, Sunday 0x40
                        if (selectedDaysMap[getString(R.string.sunday_title)] != null) {
                            selectedDays = selectedDays or 0x40
                        }
                        if (selectedDaysMap[getString(R.string.monday_title)] != null) {
                            selectedDays = selectedDays or 0x01
                        }
                        if (selectedDaysMap[getString(R.string.tuesday_title)] != null) {
                            selectedDays = selectedDays or 0x02
                        }
                        if (selectedDaysMap[getString(R.string.wednesday_title)] != null) {
                            selectedDays = selectedDays or 0x04
                        }
                        if (selectedDaysMap[getString(R.string.thursday_title)] != null) {
                            selectedDays = selectedDays or 0x08
                        }
                        if (selectedDaysMap[getString(R.string.friday_title)] != null) {
                            selectedDays = selectedDays or 0x10
                        }
                        if (selectedDaysMap[getString(R.string.saturday_title)] != null) {
                            selectedDays = selectedDays or 0x20
                        }

                        alarm.edit(NewAlarmSchedule(alarm, calendar, this, habitItem, selectedDays))
                        val selection = Optional.of(alarm.data)
                        val alarm1 = EditedAlarm(true, alarm.id, selection)
                        val myAlarm = alarms.getAlarm(alarm.id)
                        myAlarm?.edit(EditedAlarmUpdater(alarm, habitItem, alarm1))
                    }
                }
            }
        } catch (e: Exception) {
            // A parse or alarm failure stops the remaining times and tags, but alarms already
            // created stay in place. The finally block still shows the add or update success
            // toast.
            Log.d("TestData", "HabitName: 2 => ${habitItem.title}")
            e.printStackTrace()
        } finally {
            try {
                Toast.makeText(activity, if (isNew) getString(R.string.add_habit_add_success) else getString(R.string.add_habit_update_success), Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The grid has 4 columns, so the 40 premium badges fill 10 rows and the 4 free ones fill a
     * single row. Tapping position p stores icon p + 1, so the first cell gives icon 1, and the
     * picker then closes.
     */
    private fun showBadgeList(badge: ImageView) {
        try {
            val builder = AlertDialog.Builder(activity)
            val mView = LayoutInflater.from(activity).inflate(R.layout.dialog_badge_selection, null)
            builder.setView(mView)

            badgesList.clear()

            if (instance.isPremiumVersion()) {
                for (i in 0..39) {
                    badgesList.add(i)
                }
            } else {
                for (i in 0..3) {
                    badgesList.add(i)
                }
            }

            val adapterBadge = BadgeAdapter(activity, badgesList)

            mView.recyclerViewBadge.layoutManager =
                GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
            mView.recyclerViewBadge.adapter = adapterBadge
            mView.recyclerViewBadge.setHasFixedSize(true)

            val alertDialog = builder.create()
            alertDialog.show()
            adapterBadge.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(mAdapterView: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    selectedIcon = position + 1
                    badge.setImageResource(Utils.getResourceId(activity, selectedIcon))
                    alertDialog.cancel()
                }
            });
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the completion dialog for a habit. Done is handled by HabitDoneClickListener. Edit
     * closes this dialog and opens the editor only if a stored habit with the same id still
     * exists, so a deleted habit cannot be edited from here. The editor is filled from the passed
     * habitItem, not from the fetched row.
     */
    fun habitCompleted(habitItem: HabitItem) {
        try {
            val builder = AlertDialog.Builder(activity)
            val mView = LayoutInflater.from(activity).inflate(R.layout.dialog_habit_completed, null)
            builder.setView(mView)
            val dialog: AlertDialog = builder.create()
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            mView.habit_title_label.text = habitItem.title

            val habitDoneClickListener = HabitDoneClickListener(habitItem, this, dialog)

            mView.btnDone.setOnClickListener {
                habitDoneClickListener.onClick(mView.btnDone)
            }
            mView.tvEditHabit.setOnClickListener {
                dialog.cancel()
                val habit1 = Select.from(HabitItem::class.java).fetch().find { it.id.toString() == habitItem.id.toString() }
                if (habit1 != null && habit1.id.toString() == habitItem.id.toString()) {
                    addEditHabit(habitItem)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the free menu is kept in the menu field, because only it holds the premium item that
     * migrateAlarmV2 may hide.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (instance.isPremiumVersion()) {
            menuInflater.inflate(R.menu.main_menu_premium, menu)
        } else {
            menuInflater.inflate(R.menu.main_menu, menu)
            this.menu = menu
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Settings is started with code 101, so that onActivityResult recreates this activity
            // when it returns RESULT_OK. The method returns true for every item, including unknown
            // ids.
            R.id.menu_main_setting -> startActivityForResult(Intent(this, SettingActivity::class.java), 101)
            R.id.menu_main_other_apps -> startActivity(Intent(this, OtherAppsActivity::class.java))
            R.id.menu_main_premium -> startActivity(Intent(this, PremiumGuideActivity::class.java))
            R.id.menu_main_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.menu_main_view_pager -> startActivity(Intent(this, ViewPagerActivity::class.java))
        }
        return true
    }

    /**
     * Converts habits that still hold an old reminderTime into a single dailyTime string, clears
     * reminderTime and saves the habit. For example, 20:05 becomes "08:05 PM" in 12-hour mode or
     * "20:05" otherwise, replacing any earlier dailyTime. One UPDATE_DATA broadcast is sent if at
     * least one habit changed.
     */
    private fun checkReminderTime() {
        try {
            var isUpdated = false
            val habits = Select.from(HabitItem::class.java).fetch()
            if (habits != null) {
                if (habits.size > 0) {
                    for (i in 0 until habits.size) {
                        if (habits[i].isReminder == 1) {
                            if (habits[i].reminderTime != null) {
                                val calendar = Calendar.getInstance()
                                calendar.time = habits[i].reminderTime

                                var sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                                if (storeUserData.getBoolean(KEY_IS_12)) {
                                    sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                                }
                                // The stored time string follows the format chosen at this moment.
                                // Later parsing in createAlarms depends on the same setting.
                                habits[i].dailyTime = sdf.format(calendar.time)
                                habits[i].reminderTime = null
                                habits[i].save()
                                isUpdated = true
                            }
                        }
                    }
                }
            }

            if (isUpdated) {
                val i = Intent()
                i.action = Constants.UPDATE_DATA
                sendBroadcast(i)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds alarms for every reminder habit in orderPosition order, treating each as new, so no
     * old-alarm lookup happens and each rebuilt habit shows an add-success toast. The finally
     * block sets the flag, calls removeAllAlarm and, for premium users, hides the premium menu
     * item, whether or not the loop threw.
     */
    private fun migrateAlarmV2() {
        try {
            val data = Select.from(HabitItem::class.java)
                .orderBy("orderPosition ASC")
                .fetch()
            for (i in data.indices) {
                Log.d("TestData", "HabitName: 0 => ${data[i].title} => ${data[i].isReminder}");
                if (data[i].isReminder == 1) {
                    setOrUpdateAlarm(true, data[i])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            storeUserData.setBoolean(Constants.MIGRATE_ALARM_V2, true)
            instance.removeAllAlarm()
            if (instance.isPremiumVersion()) {
                menu?.findItem(R.id.menu_main_premium)?.isVisible = false
            }
        }
    }

    /**
     * Enables AlertServiceWrapper and AlarmsReceiver as package components. DONT_KILL_APP keeps
     * the running process alive while the component state changes. A failure is only printed.
     */
    private fun startReceiverManually() {
        try {
            var receiver = ComponentName(this, AlertServiceWrapper::class.java)
            this.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

            receiver = ComponentName(this.applicationContext, AlarmsReceiver::class.java)
            val pm: PackageManager? = this.applicationContext.packageManager
            pm?.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showTodayTargetView() {
        try {
            if (!storeUserData.getBoolean("TOOLTIP_TODAY_SCREEN")) {
                // Set before display, so the dismiss that follows a cancel shows no second one.
                storeUserData.setBoolean("TOOLTIP_TODAY_SCREEN", true)
                // Each of the three callbacks writes the flag again and sends
                // SHOW_HIDE_HABIT_TOOLTIP, so other screens learn that the today tooltip has ended
                // whichever way it closed.
                TapTargetView.showFor(activity,
                    TapTarget.forView(ll_toolbar_title, getString(R.string.target_7))
                        .cancelable(true)
                        .drawShadow(true)
                        .tintTarget(false),
                    object : TapTargetView.Listener() {
                        override fun onTargetCancel(view: TapTargetView?) {
                            super.onTargetCancel(view)
                            storeUserData.setBoolean("TOOLTIP_TODAY_SCREEN", true)
                            val i = Intent()
                            i.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(i)
                        }

                        override fun onTargetClick(view: TapTargetView?) {
                            super.onTargetClick(view)
                            storeUserData.setBoolean("TOOLTIP_TODAY_SCREEN", true)
                            val i = Intent()
                            i.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(i)
                        }

                        override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                            super.onTargetDismissed(view, userInitiated)
                            storeUserData.setBoolean("TOOLTIP_TODAY_SCREEN", true)
                            val i = Intent()
                            i.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(i)
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the habit list tooltip. Unlike the today tooltip, the flag is written only from the
     * three callbacks, so the tooltip can appear on each call until one of them runs.
     */
    fun showHabitListTargetView() {
        try {
            if (!storeUserData.getBoolean("TOOLTIP_HABIT_LIST")) {
                TapTargetView.showFor(activity,
                    TapTarget.forView(ll_toolbar_title, getString(R.string.target_9))
                        .cancelable(true)
                        .drawShadow(true)
                        .tintTarget(false),
                    object : TapTargetView.Listener() {
                        override fun onTargetCancel(view: TapTargetView?) {
                            super.onTargetCancel(view)
                            storeUserData.setBoolean("TOOLTIP_HABIT_LIST", true)
                        }

                        override fun onTargetClick(view: TapTargetView?) {
                            super.onTargetClick(view)
                            storeUserData.setBoolean("TOOLTIP_HABIT_LIST", true)
                        }

                        override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                            super.onTargetDismissed(view, userInitiated)
                            storeUserData.setBoolean("TOOLTIP_HABIT_LIST", true)
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Code 101 recreates the activity only on RESULT_OK. REQUEST_OVERLAY_PERMISSION results are
     * consumed with no action, and every other code, including the guide's 1000, goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                ActivityCompat.recreate(activity)
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * An id of -1 means the intent carries no alarm. Otherwise the alarm is dismissed through the
     * manager if it knows the id, and a dismiss request for the same id is sent through
     * PresentationToModelIntents in either case.
     */
    private fun checkAlarmIntent() {
        try {
            val id: Int = getIntent().getIntExtra("intent.extra.apps", -1)
            if (id == -1) {
                return
            }
            mAlarm = alarms.getAlarm(id)
            if (mAlarm != null) {
                alarms.dismiss(mAlarm!!)
            }
            PresentationToModelIntents.dismissAlarm(
                activity,
                AlarmsReceiver.ACTION_REQUEST_DISMISS,
                id
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
